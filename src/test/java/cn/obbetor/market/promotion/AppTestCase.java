package cn.obbetor.market.promotion;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import cn.obbetor.android.common.network.ApiRequest;
import cn.obbetor.android.common.network.EDJError;
import cn.obbetor.market.promotion.account.CustomerAccount;
import cn.obbetor.market.promotion.activity.promotionInfo.PromotionInfoActivity;
import cn.obbetor.market.promotion.app.CustomerAppProxy;
import cn.obbetor.market.promotion.network.UploadImageManager;
import cn.obbetor.market.promotion.network.api.RequestFactory;
import cn.obbetor.market.promotion.network.api.UserInfo;
import cn.obbetor.market.promotion.upgrade.UpgradeManager;
import cn.obbetor.market.promotion.utils.CrashHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Runs the app in Robolectric against the stand-in server. The program keeps singletons in static
 * fields, which outlive the application Robolectric makes for each test, so they are reset here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public abstract class AppTestCase {

    protected StandInServer server;
    private Thread.UncaughtExceptionHandler defaultHandler;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Before
    public void resetProgram() throws Exception {
        server = StandInServer.start();
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        CrashHandler.mDefaultHandler = null;
        setStatic(UploadImageManager.class, "mUploadImageManager", null);
        UploadImageManager.imageUploader = null;
        setStatic(UpgradeManager.class, "instance", null);
        UpgradeManager.theLatestVersion = null;
        PromotionInfoActivity.deleteId = -5;
        Constructor<cn.obbetor.market.promotion.location.LocationManager> locationManager =
                cn.obbetor.market.promotion.location.LocationManager.class.getDeclaredConstructor();
        locationManager.setAccessible(true);
        setStatic(cn.obbetor.market.promotion.location.LocationManager.class, "instance",
                locationManager.newInstance());
    }

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Lets the main looper run, with the network answering, until the condition holds. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Sends a request of the program and returns its data, or the error. */
    protected static <T> Object send(ApiRequest<T> request) throws Exception {
        final Object[] reply = new Object[1];
        request.setListener(new ApiRequest.ApiRequestListener<T>() {
            @Override
            public void onRequestSuccess(T data) {
                reply[0] = data;
            }

            @Override
            public void onRequestError(EDJError error) {
                reply[0] = error;
            }
        });
        CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);
        waitFor("the reply to " + request.getUrl(), () -> reply[0] != null);
        return reply[0];
    }

    /** Signs in with a code from the stand-in, as the login screen does, and returns the user. */
    protected UserInfo loginAs(String phone) throws Exception {
        send(RequestFactory.creatGetAuthCode(phone));
        UserInfo user = (UserInfo) send(RequestFactory.creatLoginRequest(phone, server.code(phone)));
        CustomerAccount account = new CustomerAccount();
        account.setToken("token");
        account.setId(user.pid);
        account.setMobile(user.tel);
        CustomerAppProxy.getProxy().getAccountManager().setAccount(account);
        return user;
    }

    /** A promotion of the user's, created and submitted with the upload's requests; its id. */
    protected static int submitPromotion(UserInfo user, String shopName) throws Exception {
        JSONObject added = (JSONObject) send(RequestFactory.creatAddPromoteRequest(user.pid, shopName,
                "01062345678", "中关村大街1号", 1, 1, 116.31, 39.98, 0, "二楼"));
        int id = added.getInt("id");
        send(RequestFactory.creatModifyPromoteStatus(id, 0));
        return id;
    }

    /** Runs a service the program started, as Android would. */
    protected static void runService(Intent intent) throws Exception {
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent).create().handleIntent().destroy();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** The activity the given one started, checked to be of the expected screen. */
    protected static Intent nextStarted(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " to be started, got " + next);
        }
        return next;
    }
}
