/*
 * Tests CreateActivity, the screen that records a shop promotion, from filling in the form to
 * saving it locally or uploading it. Each test first sets up the device: its fix through
 * Robolectric's LocationManager shadow, its address through DeviceGeocoder, and the content
 * addresses for camera and album pictures through DeviceMedia. Only then does it open the screen,
 * fill the form and add photos through the same choice dialog a user taps. The results are checked
 * in the local database through EDJDataBaseHelper and on StandInServer. The @Before step signs in
 * and waits for the brand list, which the type picker needs.
 */
package cn.obbetor.market.promotion.activity.createPromotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.obbetor.market.promotion.AppTestCase;
import cn.obbetor.market.promotion.DeviceGeocoder;
import cn.obbetor.market.promotion.DeviceMedia;
import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.app.AppConfig;
import cn.obbetor.market.promotion.app.CustomerAppProxy;
import cn.obbetor.market.promotion.database.EDJDataBaseHelper;
import cn.obbetor.market.promotion.database.PromotionBaseModel;
import cn.obbetor.market.promotion.network.UploadStatus;
import cn.obbetor.market.promotion.network.api.UserInfo;
import cn.obbetor.market.promotion.view.EDJPhotoItemView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;
import java.util.Locale;

import standin.StandInServer;

@Config(shadows = DeviceGeocoder.class)
public class CreateTest extends AppTestCase {

    private UserInfo user;
    private CreateActivity create;

    @Before
    public void signIn() throws Exception {
        user = loginAs("13800000006");
        // The type list must be loaded before fillForm picks its second entry.
        waitFor("the brand list", () -> cn.obbetor.market.promotion.app.AppInfo.promteTypeList.size() == 4);
    }

    /** The device has a fix here, with its address. */
    private static Location deviceAt(double lat, double lng) {
        // Sets both a last known GPS fix and a geocoder address, so the screen gets a position and
        // an address without waiting for updates.
        Context app = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "北京市海淀区中关村大街1号");
        address.setLocality("北京市");
        // The static list is cleared first, because it outlives each test.
        DeviceGeocoder.addresses.clear();
        DeviceGeocoder.addresses.add(address);
        return fix;
    }

    private static void deviceWithoutFix() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Both providers are off, so no fix can come from either one.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<CreateActivity> open() throws Exception {
        Robolectric.setupContentProvider(DeviceMedia.class, "media");
        ActivityController<CreateActivity> screen = Robolectric.buildActivity(CreateActivity.class,
                intent(CreateActivity.class)).setup();
        create = screen.get();
        idle();
        return screen;
    }

    private void type(int id, String text) {
        ((EditText) create.findViewById(id)).setText(text);
    }

    private void tapInDialog(int id) {
        // Clicks a choice in the latest dialog, so it must follow the click that showed the
        // dialog.
        ShadowDialog.getLatestDialog().getWindow().findViewById(id).performClick();
        idle();
    }

    /** Takes a picture for the tile with the device's camera. */
    private void takePhoto(int tile, String time) throws Exception {
        create.findViewById(tile).performClick();
        tapInDialog(R.id.btn_select_takephoto);
        // The camera intent carries the address the picture should be written to.
        ShadowActivity.IntentForResult camera = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // DeviceMedia.path maps that address back to a file path; the picture is written there
        // with EXIF position and the given time, as a camera would do, before the result is
        // delivered.
        writePhoto(new File(DeviceMedia.path(output)), "39/1,58/1,48/1", "116/1,18/1,36/1", time);
        shadowOf(create).receiveResult(camera.intent, android.app.Activity.RESULT_OK, null);
        idle();
    }

    /** Picks a picture for the tile from the device's album. */
    private void pickFromAlbum(int tile, String time) throws Exception {
        create.findViewById(tile).performClick();
        tapInDialog(R.id.btn_select_album);
        ShadowActivity.IntentForResult album = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        // An album pick returns a data address instead of writing to an output; the picture is
        // registered with DeviceMedia.add, so the screen's query on that address yields its path.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
        writePhoto(picture, "39/1,58/1,48/1", "116/1,18/1,36/1", time);
        shadowOf(create).receiveResult(album.intent, android.app.Activity.RESULT_OK,
                new Intent().setData(DeviceMedia.add(picture.getPath())));
        idle();
    }

    private void fillForm(String name) {
        type(R.id.create_name_text, name);
        type(R.id.create_phone_text, "01062345678");
        type(R.id.create_address_text, "中关村大街1号");
        type(R.id.create_promotion_remark, "二楼");
        // Opens the type picker and taps its second child, then the create-type picker's second
        // option; saveOnly expects type 2 and creatType 1 from these choices.
        create.findViewById(R.id.create_type_layout).performClick();
        LinearLayout types = create.findViewById(R.id.layout_select_type);
        types.getChildAt(1).performClick();
        create.findViewById(R.id.create_new_layout).performClick();
        create.findViewById(R.id.create_new_2).performClick();
    }

    @Test
    public void saveOnlyKeepsTheRecordWithItsPhotosAndPlace() throws Exception {
        deviceAt(39.98, 116.31);
        open();
        fillForm("一号店");
        takePhoto(R.id.promotion_photo_store, "2026:12:01 10:30:00");
        takePhoto(R.id.promotion_photo_bar, "2026:12:01 10:31:00");
        pickFromAlbum(R.id.promotion_photo_kt, "2026:12:01 10:32:00");
        EDJPhotoItemView store = create.findViewById(R.id.promotion_photo_store);
        // The time line shows the photo's EXIF time, with dashes and to the minute.
        assertEquals("时间 2026-12-01 10:30", store.textView_photo_time.getText().toString());

        create.findViewById(R.id.btn_save_only).performClick();
        // Saving finishes the screen; the method reference is called on each pass of waitFor.
        waitFor("the save", create::isFinishing);
        assertEquals(create.getString(R.string.create_save_success), ShadowToast.getTextOfLatestToast());
        List<PromotionBaseModel> saved = EDJDataBaseHelper.getInstance().getAllUploadPromotions();
        assertEquals(1, saved.size());
        PromotionBaseModel model = saved.get(0);
        assertEquals("一号店", model.name);
        assertEquals(2, model.type);
        assertEquals(1, model.creatType);
        assertEquals(39.98, model.locationLat, 1e-9);
        assertEquals(116.31, model.locationLng, 1e-9);
        assertTrue(new File(model.storePhotoUrl).isFile());
        assertTrue(new File(model.ktPhotoUrl).isFile());
        // The table slot got no photo, so its path stays null, while the album picture filled the
        // kt slot.
        assertNull(model.tablePhotoUrl);
        // The bar photo's own position is compared with a looser tolerance than the record's
        // place.
        assertEquals(39.98, model.barPhotoLat, 1e-4);
        assertEquals(116.31, model.barPhotoLong, 1e-4);
        assertEquals(0, model.watingType);
        // Saving only sends nothing to the server.
        assertTrue(server.promotions().isEmpty());
    }

    @Test
    public void saveAndUploadSendsThePromotionAndItsPhotos() throws Exception {
        deviceAt(39.98, 116.31);
        // This geocoder names no locality, only the province-level city.
        DeviceGeocoder.addresses.get(0).setLocality(null);
        DeviceGeocoder.addresses.get(0).setAdminArea("北京市");
        open();
        fillForm("二号店");
        takePhoto(R.id.promotion_photo_store, "2026:12:01 10:30:00");
        takePhoto(R.id.promotion_photo_table, "2026:12:01 10:31:00");
        takePhoto(R.id.promotion_photo_other, "2026:12:01 10:32:00");

        create.findViewById(R.id.btn_save_upload).performClick();
        // Waits for the first promotion on the server to reach WAITING, then for the local record
        // to be removed.
        waitFor("the upload", () -> !server.promotions().isEmpty() && server.promotions().get(0).state == StandInServer.WAITING);
        waitFor("the local record to go", () -> EDJDataBaseHelper.getInstance().getAllUploadPromotions().isEmpty());
        StandInServer.Promotion sent = server.promotions().get(0);
        assertEquals("二号店", sent.shopName());
        assertEquals(user.pid, sent.pid);
        // All three photos taken reached the server.
        assertEquals(3, sent.photoCount());
        assertEquals("二楼", sent.remark);
        // Each outcome is logged with the shop name written in this form.
        assertTrue(uploadLog().contains("name='二号店'"));
    }

    /** The upload log the program keeps of each outcome. */
    private static String uploadLog() throws Exception {
        AppConfig config = (AppConfig) CustomerAppProxy.getProxy().getAppConfig();
        StringBuilder log = new StringBuilder();
        // listFiles returns null when the folder is missing, which gives an empty log rather than
        // an exception.
        File[] files = new File(config.getPromotionLogFolder()).listFiles();
        for (File file : files == null ? new File[0] : files) {
            log.append(new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8"));
        }
        return log.toString();
    }

    @Test
    public void aFailedUploadIsRecordedOnTheRecord() throws Exception {
        deviceAt(39.98, 116.31);
        open();
        fillForm("五号店");
        takePhoto(R.id.promotion_photo_store, "2026:12:01 10:30:00");
        takePhoto(R.id.promotion_photo_bar, "2026:12:01 10:31:00");
        takePhoto(R.id.promotion_photo_kt, "2026:12:01 10:32:00");
        int closed;
        // The port is freed right after it is bound, so nothing listens there and the upload's
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // The program's base address is pointed at that dead port; commit writes the setting
        // before the click that uploads.
        create.getSharedPreferences("environment_setting", Context.MODE_PRIVATE).edit()
                .putString("environment_url", "http://127.0.0.1:" + closed + "/online/").commit();

        create.findViewById(R.id.btn_save_upload).performClick();
        // The record stays with FAIL_UPLOAD_STATUS, and its waiting type returns to 0.
        waitFor("the failure", () -> {
            List<PromotionBaseModel> saved = EDJDataBaseHelper.getInstance().getAllUploadPromotions();
            return saved.size() == 1 && saved.get(0).status == UploadStatus.FAIL_UPLOAD_STATUS;
        });
        assertEquals(0, EDJDataBaseHelper.getInstance().getAllUploadPromotions().get(0).watingType);
        assertTrue(uploadLog().contains("name='五号店'"));
    }

    @Test
    public void aRecommendedShopFillsTheForm() throws Exception {
        // Two shops share the name; only the one near the device's fix may be offered, as the
        // count of 1 checks.
        server.addShop("老王烧烤", "01088886666", "海淀区成府路2号", 3, 39.981, 116.312);
        server.addShop("老王烧烤", "01077776666", "朝阳区远处1号", 3, 39.5, 116.9);
        deviceAt(39.98, 116.31);
        open();
        // Typing part of the name sends the recommendation request, and the list becomes visible
        // when the reply arrives.
        type(R.id.create_name_text, "老王");
        ListView names = create.findViewById(R.id.create_name_list);
        waitFor("the recommendations", () -> names.getVisibility() == View.VISIBLE);
        assertEquals(1, names.getAdapter().getCount());
        // performItemClick needs a view, so one is built from the adapter for position 0.
        names.performItemClick(names.getAdapter().getView(0, null, names), 0, 0);
        assertEquals("老王烧烤", ((EditText) create.findViewById(R.id.create_name_text)).getText().toString());
        assertEquals("01088886666", ((EditText) create.findViewById(R.id.create_phone_text)).getText().toString());
        assertEquals("海淀区成府路2号", ((EditText) create.findViewById(R.id.create_address_text)).getText().toString());
        // Picking the shop also sets the type line to the name of the shop's type.
        assertEquals("KTV", ((TextView) create.findViewById(R.id.create_type_textview)).getText().toString());
    }

    @Test
    public void withoutStorageForThePhotoTheCameraIsNotStarted() throws Exception {
        deviceAt(39.98, 116.31);
        open();
        // A plain file where the DCIM directory should be leaves no folder for the photo, so the
        // camera must not start; finally deletes the file so later tests get their storage back.
        File dcim = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM");
        dcim.getParentFile().mkdirs();
        assertTrue(dcim.createNewFile());
        try {
            create.findViewById(R.id.promotion_photo_store).performClick();
            tapInDialog(R.id.btn_select_takephoto);
            assertNull(shadowOf(create).getNextStartedActivityForResult());
        } finally {
            dcim.delete();
        }
    }

    @Test
    public void fewerThanThreePhotosAreRefused() throws Exception {
        deviceAt(39.98, 116.31);
        open();
        fillForm("三号店");
        takePhoto(R.id.promotion_photo_store, "2026:12:01 10:30:00");
        takePhoto(R.id.promotion_photo_bar, "2026:12:01 10:31:00");
        create.findViewById(R.id.btn_save_only).performClick();
        idle();
        // Two photos fall short of the minimum of three, and nothing is saved.
        assertEquals("照片数量最少为3张", ShadowToast.getTextOfLatestToast());
        assertTrue(EDJDataBaseHelper.getInstance().getAllUploadPromotions().isEmpty());
    }

    @Test
    public void withoutAFixSaveOnlyAsksToLocateThenSavesWithoutUploading() throws Exception {
        deviceWithoutFix();
        open();
        fillForm("四号店");
        takePhoto(R.id.promotion_photo_store, "2026:12:01 10:30:00");
        takePhoto(R.id.promotion_photo_bar, "2026:12:01 10:31:00");
        takePhoto(R.id.promotion_photo_kt, "2026:12:01 10:32:00");

        create.findViewById(R.id.btn_save_only).performClick();
        idle();
        // With no fix, each confirm starts another attempt, and 1100 ms of simulated time, more
        // than one second, passes after every tap; after the third attempt the record is saved
        // without a position.
        for (int attempt = 1; attempt <= 3; attempt++) {
            TextView title = ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_title);
            assertEquals("未获取到商户位置", title.getText().toString());
            tapInDialog(R.id.btn_confirm);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        }
        waitFor("the save", create::isFinishing);
        assertEquals("保存成功，地理位置仍然获取失败", ShadowToast.getTextOfLatestToast());
        PromotionBaseModel model = EDJDataBaseHelper.getInstance().getAllUploadPromotions().get(0);
        // The place stays at exactly 0.0.
        assertEquals(0.0, model.locationLat, 0);
        // Half a second of real time and then an idle, so an upload started late would have
        // reached the server.
        Thread.sleep(500);
        idle();
        assertTrue(server.promotions().isEmpty());
    }

    @Test
    public void aFixThatComesAfterTheScreenIsLeftSavesNothing() throws Exception {
        Location fix = deviceAt(39.98, 116.31);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Clearing the last known fix makes the screen wait for an update instead.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        ActivityController<CreateActivity> screen = open();
        fillForm("六号店");
        takePhoto(R.id.promotion_photo_store, "2026:12:01 10:30:00");
        takePhoto(R.id.promotion_photo_bar, "2026:12:01 10:31:00");
        takePhoto(R.id.promotion_photo_kt, "2026:12:01 10:32:00");
        create.findViewById(R.id.btn_save_only).performClick();
        idle();
        // Confirming the no-location dialog starts another attempt, which is still pending when
        // the screen is left.
        tapInDialog(R.id.btn_confirm);

        // Back is pressed, then the activity is paused, stopped and destroyed, so the screen is
        // gone before the fix arrives.
        create.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.pause().stop().destroy();
        // simulateLocation hands the fix to any listener still registered; nothing may be saved
        // from it.
        shadowOf(manager).simulateLocation(fix);
        idle();
        assertTrue(EDJDataBaseHelper.getInstance().getAllUploadPromotions().isEmpty());
    }
}
