/*
 * Base class for the app's Robolectric tests: it hosts HostApp, gets StandInServer running and,
 * after each test, stops work that is still under way. Helpers drive the program the way a user or
 * the system would. The send helper queues one of the program's requests and waits for its
 * listener, loginAs signs in through the auth-code and login requests, and the other helpers write
 * EXIF-tagged photos, save local promotions, run started services and open activities. Every wait
 * goes through waitFor, which turns the main looper in small steps against a real-time limit, so
 * callbacks posted by network threads get delivered.
 */
package cn.obbetor.market.promotion;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.media.ExifInterface;
import android.os.Looper;

import cn.obbetor.android.common.network.ApiRequest;
import cn.obbetor.android.common.network.EDJError;
import cn.obbetor.market.promotion.account.CustomerAccount;
import cn.obbetor.market.promotion.activity.promotionInfo.PromotionInfoActivity;
import cn.obbetor.market.promotion.app.CustomerAppProxy;
import cn.obbetor.market.promotion.database.PromotionBaseModel;
import cn.obbetor.market.promotion.network.UploadImageManager;
import cn.obbetor.market.promotion.network.api.RequestFactory;
import cn.obbetor.market.promotion.network.api.UserInfo;
import cn.obbetor.market.promotion.upgrade.UpgradeManager;
import cn.obbetor.market.promotion.utils.CrashHandler;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import standin.StandInServer;

/**
 * Runs the app in Robolectric against the stand-in server. The program keeps singletons in static
 * fields, which outlive the application Robolectric makes for each test, so they are reset here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public abstract class AppTestCase {

    /**
     * The server instance for this test; loginAs reads the code it issued from here.
     */
    protected StandInServer server;
    /**
     * Saved before the test, so that stopProgram can put back the handler that was there before
     * the program installed its own.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once per class as well, so the server is up before the application's start-up
        // sends its first requests; resetProgram calls start again to get the instance.
        StandInServer.start();
    }

    @Before
    public void resetProgram() throws Exception {
        server = StandInServer.start();
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Cleared, so a handler saved during an earlier test is not taken as the one replaced in
        // this test.
        CrashHandler.mDefaultHandler = null;
        // Singletons and cached values are emptied, so the next access builds them against this
        // test's application.
        setStatic(UploadImageManager.class, "mUploadImageManager", null);
        UploadImageManager.imageUploader = null;
        setStatic(UpgradeManager.class, "instance", null);
        UpgradeManager.theLatestVersion = null;
        PromotionInfoActivity.deleteId = -5;
        // This is the program's own LocationManager, not Android's; its no-argument constructor is
        // opened by reflection to install a fresh instance for each test.
        Constructor<cn.obbetor.market.promotion.location.LocationManager> locationManager =
                cn.obbetor.market.promotion.location.LocationManager.class.getDeclaredConstructor();
        locationManager.setAccessible(true);
        setStatic(cn.obbetor.market.promotion.location.LocationManager.class, "instance",
                locationManager.newInstance());
    }

    /** Work the test left under way is stopped, so that it does not reach the next test. */
    @After
    public void stopProgram() {
        // Puts back the handler saved in resetProgram.
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        // Cancels requests still queued, so their callbacks do not arrive during the next test.
        CustomerAppProxy.getProxy().getNetworkManager().cancelAllRequest();
        ImageLoader.getInstance().stop();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on type itself, not inherited ones;
        // setAccessible allows writing a private field, and the null target passed to set is how a
        // static field is written.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Lets the main looper run, its clock going on with the real one, while the network answers,
     * until the condition holds.
     */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The limit is 15 seconds of real time. Each pass advances the looper's clock by 20 ms and
        // then sleeps 20 ms of real time, so the condition is checked roughly every 40 ms, about
        // 375 times at most.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The check comes after idling, so work that is already queued on the main thread runs
            // once even when the condition already holds.
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Sends a request of the program and returns its data, or the error. */
    protected static <T> Object send(ApiRequest<T> request) throws Exception {
        // A one-element array, because the anonymous listener can only capture an effectively
        // final variable; it ends up holding either the data or the EDJError.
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
        // A success whose data is null leaves the slot empty, so this wait then ends in a timeout
        // rather than a return.
        waitFor("the reply to " + request.getUrl(), () -> reply[0] != null);
        // Callers cast the result, so an EDJError where data was expected surfaces as a
        // ClassCastException.
        return reply[0];
    }

    /** Signs in with a code from the stand-in, as the login screen does, and returns the user. */
    protected UserInfo loginAs(String phone) throws Exception {
        // The code is requested first, as the login screen does; then the code the server issued
        // for this phone goes into the login request.
        send(RequestFactory.creatGetAuthCode(phone));
        UserInfo user = (UserInfo) send(RequestFactory.creatLoginRequest(phone, server.code(phone)));
        // The account is built by hand from the login reply, with a fixed token, and set on the
        // account manager; isAccountLogin and logout in the tests work on this account.
        CustomerAccount account = new CustomerAccount();
        account.setToken("token");
        account.setId(user.pid);
        account.setMobile(user.tel);
        CustomerAppProxy.getProxy().getAccountManager().setAccount(account);
        return user;
    }

    /** A promotion of the user's, created and submitted with the upload's requests; its id. */
    protected static int submitPromotion(UserInfo user, String shopName) throws Exception {
        // The shop details are fixed; the reply's data is a JSON object that holds the new
        // promotion's id.
        JSONObject added = (JSONObject) send(RequestFactory.creatAddPromoteRequest(user.pid, shopName,
                "01062345678", "中关村大街1号", 1, 1, 116.31, 39.98, 0, "二楼"));
        int id = added.getInt("id");
        // A second request changes the status of the new promotion, so it is both added and
        // submitted.
        send(RequestFactory.creatModifyPromoteStatus(id, 0));
        return id;
    }

    /** A camera picture with its place and time in EXIF. */
    protected static void writePhoto(File file, String lat, String lng, String time) throws Exception {
        // Parent directories are created first; a blank 64×48 image is then written as a JPEG so
        // that ExifInterface has a file to tag.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, lat);
        // The caller passes the coordinates as EXIF rational strings; the hemisphere references
        // are always north and east.
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, lng);
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
        exif.setAttribute(ExifInterface.TAG_DATETIME, time);
        // saveAttributes rewrites the file in place; without it the tags would only be changed in
        // memory.
        exif.saveAttributes();
    }

    /** A promotion saved on the phone as the create screen saves it, with three photos. */
    protected static PromotionBaseModel localPromotion(String name, boolean complete) throws Exception {
        PromotionBaseModel model = new PromotionBaseModel();
        // nanoTime makes the index unique for each call, and the photo file names derive from it,
        // so two models with the same name never share files.
        model.index = name + System.nanoTime();
        model.createTime = System.currentTimeMillis();
        model.name = name;
        model.telephone = "01062345678";
        // An incomplete model gets an empty address, and its waiting type and status differ from
        // those of a complete one.
        model.address = complete ? "中关村大街1号" : "";
        model.remark = "";
        model.type = 1;
        model.creatType = 0;
        model.locationLat = 39.98;
        model.locationLng = 116.31;
        model.watingType = complete ? 0 : 2;
        model.status = complete ? 0 : 5;
        // Photos go into the app's files directory, named after the index and a slot number.
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        model.storePhotoUrl = photo(new File(dir, model.index + "-0.jpg"));
        model.barPhotoUrl = photo(new File(dir, model.index + "-1.jpg"));
        model.otherPhotoUrl = photo(new File(dir, model.index + "-4.jpg"));
        model.save();
        return model;
    }

    private static String photo(File file) throws Exception {
        writePhoto(file, "39/1,58/1,48/1", "116/1,18/1,36/1", "2026:12:01 10:30:00");
        return file.getPath();
    }

    /** Runs a service the program started, as Android would. */
    protected static void runService(Intent intent) throws Exception {
        // The intent must name its component; the class is loaded by name, and asSubclass throws
        // ClassCastException if it is not an IntentService.
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        // Runs the service's create, handleIntent and destroy steps on the calling thread, once
        // for this one intent.
        Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent).create().handleIntent().destroy();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, resume and making it visible before
        // returning it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** The activity the given one started, checked to be of the expected screen. */
    protected static Intent nextStarted(Activity from, Class<?> expected) {
        // getNextStartedActivity takes the intent off the queue, so a second call returns the one
        // after it or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        // A null intent or one for another class fails the test, and the message includes what was
        // started instead.
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " to be started, got " + next);
        }
        return next;
    }
}
