/*
 * Tests the version check the home screen runs and the steps that follow through EDJService. The
 * test server offers a version and an APK; checkFromHome waits for the service intent with the
 * expected action and runs it. tap replays the notification's intent, which downloads into apkFile
 * and starts the install. The tests share the apk bytes, the file under the app's data dir and
 * UpgradeManager's static theLatestVersion.
 */
package cn.obbetor.market.promotion.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.obbetor.market.promotion.AppTestCase;
import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.activity.Settings.SettingActivity;
import cn.obbetor.market.promotion.activity.review.UserInfoActivity;
import cn.obbetor.market.promotion.network.api.UserInfo;
import cn.obbetor.market.promotion.service.EDJService;
import cn.obbetor.market.promotion.utils.FileUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Random;

public class UpgradeTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * 50000 bytes, filled by a seeded Random in the tests that check content, so each run offers
     * the same APK.
     */
    private final byte[] apk = new byte[50000];

    private File apkFile() {
        // The download lands here, and the resumed-download test truncates this same file.
        return new File(FileUtils.getBaseDataDir(app), "obbetorPromotion/photos/upgrade.apk");
    }

    /** Opens the home screen, which checks the version, and runs the step it starts. */
    private UserInfoActivity checkFromHome(String expectedAction) throws Exception {
        UserInfo user = loginAs("13800000005");
        UserInfoActivity home = start(UserInfoActivity.class, intent(UserInfoActivity.class).putExtra("userinfo", user));
        // A one-slot array lets the lambda hand out the intent it found, since a lambda may only
        // read effectively final locals.
        Intent[] step = new Intent[1];
        waitFor("the version check", () -> (step[0] = started(expectedAction)) != null);
        runService(step[0]);
        return home;
    }

    /**
     * Takes queued service intents off the queue until one has the action; non-matching ones are
     * consumed and lost. Null means none has arrived yet, so waitFor polls again.
     */
    private Intent started(String action) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    private Notification upgradeNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 43210 is the id the upgrade notification is posted under; this gives null if nothing was
        // posted with it.
        return shadowOf(manager).getNotification(43210);
    }

    /** What tapping the notification sends to the service. */
    private void tap(Notification notification) throws Exception {
        runService(shadowOf(notification.contentIntent).getSavedIntent());
        // Idling the main looper runs the work the service posted there, such as starting the
        // install activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewerVersionIsNotifiedDownloadedWholeAndInstalled() throws Exception {
        new Random(1).nextBytes(apk);
        // Offers 1.0.1 against the app's 1.0.0, with 0.0.0 as the second version; the forced test
        // shows that a second version above 1.0.0 makes the app ask first instead.
        server.offerVersion("1.0.1", "0.0.0", apk);
        UserInfoActivity home = checkFromHome(UpgradeManager.ACTION_SHOW_NOTIFY);
        assertEquals(app.getString(R.string.notifation_new_app_found), upgradeNotification().tickerText);

        tap(upgradeNotification());
        assertArrayEquals(apk, Files.readAllBytes(apkFile().toPath()));
        // The install is an ACTION_VIEW of the downloaded file with the APK MIME type.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apkFile().getPath(), install.getData().getPath());

        // Reuses the home intent, which still carries the userinfo extra, to open settings, which
        // now names the version to upgrade to.
        SettingActivity settings = start(SettingActivity.class, home.getIntent().setClass(app, SettingActivity.class));
        assertEquals("请升级到1.0.1", ((TextView) settings.findViewById(R.id.tv_setting_version_about)).getText().toString());
    }

    @Test
    public void aPartialDownloadIsResumedFromWhereItStopped() throws Exception {
        new Random(2).nextBytes(apk);
        server.offerVersion("1.0.1", "0.0.0", apk);
        checkFromHome(UpgradeManager.ACTION_SHOW_NOTIFY);
        Notification found = upgradeNotification();
        tap(found);
        try (RandomAccessFile partial = new RandomAccessFile(apkFile(), "rw")) {
            // Cutting the file to 20000 bytes leaves it as an interrupted download would. The next
            // tap must then ask the server to start from byte 20000 and still end with all 50000
            // bytes.
            partial.setLength(20000);
        }

        tap(found);
        assertTrue(server.requests().contains("files/apk/promotion-1.0.1.apk from 20000"));
        assertArrayEquals(apk, Files.readAllBytes(apkFile().toPath()));
    }

    @Test
    public void aVersionWithoutAnAddressDownloadsNothing() throws Exception {
        server.offerVersion("1.0.1", "0.0.0", apk);
        checkFromHome(UpgradeManager.ACTION_SHOW_NOTIFY);
        // Sends only the version, with no download address, so the service must fetch nothing;
        // length() is 0 even when the file does not exist.
        runService(new Intent(UpgradeManager.ACTION_SHOW_DOWNLOAD).setClass(app, EDJService.class)
                .putExtra(UpgradeManager.INTENT_KEY_NEW_VERSION, "1.0.1"));
        assertEquals(0, apkFile().length());
        for (String request : server.requests()) {
            assertFalse(request, request.startsWith("files/"));
        }
    }

    @Test
    public void theSameVersionDownloadsNothingAndClearsTheCache() throws Exception {
        apkFile().getParentFile().mkdirs();
        // A leftover 3-byte file; with no newer version offered, the check takes the clear-cache
        // path and empties it.
        Files.write(apkFile().toPath(), new byte[] {1, 2, 3});
        checkFromHome(UpgradeManager.ACTION_CLEAR_CACHE);
        assertEquals(0, apkFile().length());
        for (String request : server.requests()) {
            assertFalse(request, request.startsWith("files/"));
        }
    }

    @Test
    public void aForcedVersionAsksBeforeAnythingElse() throws Exception {
        // The latest version equals the app's, yet the second version 1.1.0 is above it, so a
        // confirm dialog shows at once. checkFromHome is not used here because no service step is
        // awaited.
        server.offerVersion("1.0.0", "1.1.0", apk);
        UserInfo user = loginAs("13800000005");
        start(UserInfoActivity.class, intent(UserInfoActivity.class).putExtra("userinfo", user));
        waitFor("the confirm dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNotNull(UpgradeManager.theLatestVersion);
    }

    @Test
    public void versionsCompareByTheirNumberedParts() {
        String[][] newer = {{"1.0.1", "true"}, {"1.1", "true"}, {"1.0.0.1", "true"}, {"1.0.0", "false"},
                {"0.9.12", "false"}, {"1.0.0.0", "false"}, {"1.0.10", "true"}};
        for (String[] version : newer) {
            // isHaveNewVersion reads this static field, so setting it directly skips the server.
            UpgradeManager.theLatestVersion = version[0];
            assertEquals(version[0], Boolean.valueOf(version[1]), UpgradeManager.isHaveNewVersion());
        }
    }
}
