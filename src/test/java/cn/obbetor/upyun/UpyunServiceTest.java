/*
 * Tests UpyunService. Its intent carries a bucket, secret, local path, upload path and a
 * Messenger. The service stores the file, or each file of a folder, in the test server's bucket
 * and replies through the Messenger with progress messages and one result per file. Replies are
 * collected on the main looper in replies, and results() keeps only the result bundles.
 */
package cn.obbetor.upyun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import cn.obbetor.market.promotion.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class UpyunServiceTest extends AppTestCase {

    private final List<Message> replies = new ArrayList<Message>();
    /**
     * The looper recycles a Message once handleMessage returns, so a copy is kept; storing msg
     * itself would leave only cleared fields.
     */
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Message copy = new Message();
            copy.copyFrom(msg);
            replies.add(copy);
        }
    });

    private File file(String name, String content) throws Exception {
        // Parent folders are created so that nested names such as batch/inner/3.jpg can be
        // written.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file;
    }

    private void upload(String action, String localPath, String uploadPath, String secret) throws Exception {
        runService(new Intent(action).setClass(RuntimeEnvironment.getApplication(), UpyunService.class)
                .putExtra(UpyunService.UPY_BUCKET_KEY, "photos")
                .putExtra(UpyunService.UPY_API_SECRET_KEY, secret)
                .putExtra(UpyunService.SERVICE_MESSENGER_KEY, messenger)
                .putExtra(UpyunService.LOCAL_PATH_KEY, localPath)
                .putExtra(UpyunService.UPLOAD_PATH_KEY, uploadPath));
    }

    /**
     * Drops the progress messages, leaving one bundle for each file the service finished or
     * failed.
     */
    private List<Bundle> results() {
        List<Bundle> results = new ArrayList<Bundle>();
        for (Message reply : replies) {
            if (reply.what == UpyunService.MSG_RESULT_WHAT) {
                results.add(reply.getData());
            }
        }
        return results;
    }

    @Test
    public void aFileIsStoredAndTheCallerHearsItsProgressAndResult() throws Exception {
        server.addBucket("photos", "s3cret");
        File photo = file("a.jpg", "photo bytes");
        upload(UpyunService.ACTION_UPLOAD_FILE, photo.getPath(), "/img/a.jpg", "s3cret");
        waitFor("the result", () -> results().size() == 1);

        // The leading slash of /img/a.jpg is not part of the stored name.
        assertArrayEquals("photo bytes".getBytes("UTF-8"), server.file("img/a.jpg"));
        Bundle result = results().get(0);
        assertTrue(result.getBoolean(UpyunService.MSG_COMPLETE_KEY));
        assertEquals(photo.getPath(), result.getString(UpyunService.LOCAL_PATH_KEY));
        // The first reply is a progress message, sent before the result.
        assertEquals(UpyunService.MSG_PROGRESS_WHAT, replies.get(0).what);
    }

    @Test
    public void aFolderIsStoredFileByFileUnderTheUploadPath() throws Exception {
        server.addBucket("photos", "s3cret");
        File first = file("batch/1.jpg", "first");
        file("batch/2.jpg", "second");
        file("batch/inner/3.jpg", "third");
        // An empty subfolder gives no upload and no result.
        new File(first.getParent(), "empty").mkdirs();
        upload(UpyunService.ACTION_UPLOAD_FILE,
                first.getParent(), "/day", "s3cret");
        waitFor("the results", () -> results().size() >= 3);
        // waitFor only needs three results; this pause and the idle let any further result arrive,
        // so the exact count of 3 is what gets checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, results().size());
        for (Bundle result : results()) {
            assertTrue(result.getBoolean(UpyunService.MSG_COMPLETE_KEY));
        }
        // Files are stored flat under /day by file name, so inner/3.jpg ends up as day/3.jpg.
        assertArrayEquals("first".getBytes("UTF-8"), server.file("day/1.jpg"));
        assertArrayEquals("second".getBytes("UTF-8"), server.file("day/2.jpg"));
        assertArrayEquals("third".getBytes("UTF-8"), server.file("day/3.jpg"));
    }

    @Test
    public void aRefusedUploadAndAMissingFileAreReportedAsFailures() throws Exception {
        server.addBucket("photos", "s3cret");
        // A wrong secret and a path with no file each still report one result, both with complete
        // set to false, and the refused file is not stored.
        upload(UpyunService.ACTION_UPLOAD_IMAGE, file("b.jpg", "b").getPath(), "/img/b.jpg", "wrong");
        upload(UpyunService.ACTION_UPLOAD_IMAGE, "/no/such/file.jpg", "/img/c.jpg", "s3cret");
        waitFor("both results", () -> results().size() == 2);

        for (Bundle result : results()) {
            assertFalse(result.getBoolean(UpyunService.MSG_COMPLETE_KEY));
        }
        assertEquals(null, server.file("img/b.jpg"));
    }
}
