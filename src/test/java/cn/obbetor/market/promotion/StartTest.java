/*
 * Tests the program's start-up: where the splash screen leads with and without a signed-in
 * account, how a record interrupted mid-upload is reset, and how CrashHandler chains to the
 * default handler it replaced. The application's own start-up fetches the brand list and starts
 * the upload-log service before any screen is built.
 */
package cn.obbetor.market.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.obbetor.market.promotion.activity.login.LoginActivity;
import cn.obbetor.market.promotion.activity.review.UserInfoActivity;
import cn.obbetor.market.promotion.activity.splash.SplashActivity;
import cn.obbetor.market.promotion.app.AppInfo;
import cn.obbetor.market.promotion.database.EDJDataBaseHelper;
import cn.obbetor.market.promotion.database.PromotionBaseModel;
import cn.obbetor.market.promotion.network.api.UserInfo;
import cn.obbetor.market.promotion.utils.CrashHandler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class StartTest extends AppTestCase {

    @Test
    public void notLoggedIn_theBrandListIsFetchedAndTheLoginScreenFollowsAfterOneSecond() throws Exception {
        // The list is filled by the request the application sends at start-up, with no screen open
        // yet.
        waitFor("the brand list", () -> AppInfo.promteTypeList.size() == 4);
        assertEquals("cn.obbetor.market.promotion.ACTION_UPLOAD_PROMOTION_LOG",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());

        SplashActivity splash = start(SplashActivity.class, intent(SplashActivity.class));
        // At 900 ms of simulated time the splash is still open; the next 100 ms reaches one
        // second, by which point LoginActivity has been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        nextStarted(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loggedIn_theHomeScreenOpensAtOnce() throws Exception {
        loginAs("13800000001");
        SplashActivity splash = start(SplashActivity.class, intent(SplashActivity.class));
        // With an account set, the splash starts UserInfoActivity during setup, without any clock
        // advance; the test expects the user info in the extra to carry the login phone as its
        // name.
        UserInfo info = (UserInfo) nextStarted(splash, UserInfoActivity.class).getSerializableExtra("userinfo");
        assertEquals("13800000001", info.name);
    }

    @Test
    public void anInterruptedUploadIsNotUploadedAgainAfterARestart() throws Exception {
        // A stored record with the non-zero waiting type and status it had while uploading.
        PromotionBaseModel model = new PromotionBaseModel();
        model.index = "1";
        model.watingType = 1;
        model.status = 2;
        model.save();

        // Running onCreate again plays the restart; start-up has to reset both fields to 0, so the
        // record is not taken as still uploading.
        RuntimeEnvironment.getApplication().onCreate();

        PromotionBaseModel stored = EDJDataBaseHelper.getInstance().getWaitingUploadPromotion("1");
        assertEquals(0, stored.watingType);
        assertEquals(0, stored.status);
    }

    @Test
    public void theCrashHandlerKeepsTheHandlerItReplaced() throws Exception {
        Thread.UncaughtExceptionHandler before = (thread, error) -> { };
        Thread.setDefaultUncaughtExceptionHandler(before);
        // Two screens are opened, so CrashHandler is set up more than once; the handler it saved
        // must still be the lambda from before, not a CrashHandler.
        start(SplashActivity.class, intent(SplashActivity.class));
        start(LoginActivity.class, intent(LoginActivity.class));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertSame(before, CrashHandler.mDefaultHandler);
    }
}
