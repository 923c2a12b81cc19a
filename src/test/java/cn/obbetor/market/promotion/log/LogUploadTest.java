/*
 * Tests that logs EDJLogManager saves on the device reach the test server's storage. Each test
 * registers a bucket, saves one promotion log, then replays the services the start queued followed
 * by the promotion upload. It then checks the bytes stored under a key built from the log's date,
 * the user and the file name, and whether the local file survives.
 */
package cn.obbetor.market.promotion.log;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.obbetor.market.promotion.AppTestCase;
import cn.obbetor.market.promotion.app.AppConfig;
import cn.obbetor.market.promotion.app.CustomerAppProxy;
import cn.obbetor.market.promotion.utils.TimeUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The upload logs the program keeps go to the storage when the app starts. */
public class LogUploadTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The bucket name and key the app itself uploads with, so a bucket registered with both
     * accepts its uploads.
     */
    private AppConfig config() {
        return (AppConfig) CustomerAppProxy.getProxy().getAppConfig();
    }

    /** The log service the start asks for, run as Android runs it. */
    private void runTheStartsLogUpload() throws Exception {
        Intent intent;
        // Takes and runs every service the start queued, so that work has finished before the
        // promotion upload is requested.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            runService(intent);
        }
        EDJLogManager.uploadPromotionToUPY();
        // The upload call only queues a service, and that service has to be run here for anything
        // to reach the server.
        runService(shadowOf(app).getNextStartedService());
    }

    private String key(File log, String user) {
        // For user 13800000010 and a log last modified on a day formatted by TimeUtil.YMD, this
        // gives promotion/1.0.0/<that day>/13800000010/<log file name>.
        return "promotion/1.0.0/" + TimeUtil.parseTime(TimeUtil.YMD, log.lastModified()) + "/" + user + "/" + log.getName();
    }

    @Test
    public void savedLogsAreStoredUnderTheirKeyAndRemovedLocally() throws Exception {
        loginAs("13800000010");
        server.addBucket(config().getUPYBucket(), config().getUPYKey());
        File log = new File(EDJLogManager.savePromotionAtLocal("PromotionBaseModel{name='一号店'}"));
        String key = key(log, "13800000010");

        runTheStartsLogUpload();
        assertArrayEquals("PromotionBaseModel{name='一号店'}".getBytes("UTF-8"), server.file(key));
        assertFalse(log.exists());
    }

    @Test
    public void aRefusedUploadKeepsTheLog() throws Exception {
        loginAs("13800000010");
        // A key that differs from the app's makes the server refuse the upload, so the log must
        // stay on disk and nothing is stored.
        server.addBucket(config().getUPYBucket(), "another secret");
        File log = new File(EDJLogManager.savePromotionAtLocal("PromotionBaseModel{name='二号店'}"));

        runTheStartsLogUpload();
        assertTrue(log.exists());
        assertEquals(null, server.file(key(log, "13800000010")));
    }

    @Test
    public void withNobodyLoggedInTheLogsGoUnderTheCommonUser() throws Exception {
        server.addBucket(config().getUPYBucket(), config().getUPYKey());
        File log = new File(EDJLogManager.savePromotionAtLocal("PromotionBaseModel{name='三号店'}"));
        // With nobody logged in, the user part of the key is the literal "userId".
        String key = key(log, "userId");

        runTheStartsLogUpload();
        assertArrayEquals("PromotionBaseModel{name='三号店'}".getBytes("UTF-8"), server.file(key));
    }
}
