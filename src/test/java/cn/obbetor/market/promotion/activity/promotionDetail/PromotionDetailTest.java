/*
 * Exercises the promotion detail, edit and failed-detail screens end to end against the test
 * server, with a user signed in and the four brand types loaded first. Promotions reach the server
 * through uploaded(), which uploads a complete local record with UploadImageManager and waits
 * until it is WAITING. The server can then be told to review it. Screens open either by tapping
 * the first row of a PromotionInfoActivity list for a given state or straight from intent extras,
 * and dialogs are driven through ShadowDialog. The checks cover displayed text, which controls are
 * visible, local database records, and server states after save, resubmission, delete and failed
 * network calls.
 */
package cn.obbetor.market.promotion.activity.promotionDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.obbetor.market.promotion.AppTestCase;
import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.activity.promotionInfo.PromotionInfoActivity;
import cn.obbetor.market.promotion.app.AppInfo;
import cn.obbetor.market.promotion.app.CustomerAppProxy;
import cn.obbetor.market.promotion.database.EDJDataBaseHelper;
import cn.obbetor.market.promotion.database.PromotionBaseModel;
import cn.obbetor.market.promotion.network.UploadImageManager;
import cn.obbetor.market.promotion.view.EDJPhotoItemView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

public class PromotionDetailTest extends AppTestCase {

    @Before
    public void signIn() throws Exception {
        // Every test needs a signed-in user; the wait on AppInfo.promteTypeList holding four
        // entries makes sure the type list has arrived before screens that show type names are
        // opened.
        loginAs("13800000008");
        waitFor("the brand list", () -> AppInfo.promteTypeList.size() == 4);
    }

    /** A promotion made on the phone and uploaded, with photos in slots 0, 1 and 4; its id. */
    private int uploaded(String name) throws Exception {
        // localPromotion with true builds a complete record. The upload runs off the main thread,
        // so the helper polls until the newest server promotion is WAITING and returns that
        // promotion's server id. Looking only at the last entry assumes the upload being waited
        // for is the newest one.
        UploadImageManager.getInstance().uploadModel(localPromotion(name, true));
        waitFor("the upload", () -> !server.promotions().isEmpty()
                && server.promotions().get(server.promotions().size() - 1).state == StandInServer.WAITING);
        return server.promotions().get(server.promotions().size() - 1).id;
    }

    /** Opens the list of the state and taps its first row; what the row starts. */
    private static android.content.Intent tapFirstRow(int state, Class<?> expected) throws Exception {
        // "checkTpye" carries the list state; these tests pass 1 to reach waiting rows and 3 to
        // reach failed ones.
        PromotionInfoActivity list = start(PromotionInfoActivity.class,
                intent(PromotionInfoActivity.class).putExtra("checkTpye", state));
        android.widget.ListView rows = list.findViewById(R.id.listview);
        // The count includes the footer view, so one real row already gives 2 and a count above
        // one means at least one item has loaded.
        waitFor("the list", () -> rows.getAdapter().getCount() > 1);
        // getView builds row 0 directly rather than waiting for layout; its click listener starts
        // the next screen, whose intent nextStarted returns for the expected class.
        rows.getAdapter().getView(0, null, rows).performClick();
        return nextStarted(list, expected);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void tapInDialog(int id) {
        // The button is looked up in the most recently created dialog's window; the idle then runs
        // what its click posted.
        ShadowDialog.getLatestDialog().getWindow().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aWaitingPromotionShowsItsStateNumberAndPhotos() throws Exception {
        // With only this promotion on the server it is the first waiting row, and its server id
        // must appear as the promotion number.
        int id = uploaded("详情店");
        PromotionDetailActivity detail = start(PromotionDetailActivity.class, tapFirstRow(1, PromotionDetailActivity.class));
        // The detail fields are read only after the scroll view has turned visible.
        waitFor("the detail", () -> detail.findViewById(R.id.sv_promote_detail).getVisibility() == View.VISIBLE);
        assertEquals("当前状态：等待审核", text(detail, R.id.tv_now_status));
        assertEquals("推广号：" + id, text(detail, R.id.promotion_number));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.promotion_photo_bar).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.promotion_photo_table).getVisibility());
        // Upload progress of other records reaches the open screen and leaves it as it is.
        CustomerAppProxy.getProxy().getEventBus().post(localPromotion("另一个店", true));

        // Tapping the store photo opens a viewer dialog. The loop keeps the last shown dialog that
        // contains a photo title, and for a waiting promotion its action layout must be GONE, so
        // the photo can be looked at but not changed.
        detail.findViewById(R.id.promotion_photo_store).performClick();
        View photo = null;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.tv_photo_title) != null) {
                photo = dialog.getWindow().getDecorView();
            }
        }
        assertEquals("店铺", ((TextView) photo.findViewById(R.id.tv_photo_title)).getText().toString());
        assertEquals(View.GONE, photo.findViewById(R.id.layout_photo_action).getVisibility());
    }

    @Test
    public void aRejectedPromotionClosesItsDetailWithAMessage() throws Exception {
        int id = uploaded("被拒的店");
        // Rejects the promotion with a reason; the detail opened with detailtype 1 for it must
        // then close itself and show a rejection toast.
        server.review(id, false, "照片不清楚");
        PromotionDetailActivity detail = start(PromotionDetailActivity.class, intent(PromotionDetailActivity.class)
                .putExtra("detailtype", 1).putExtra("promotionId", String.valueOf(id)));
        waitFor("the answer", detail::isFinishing);
        assertEquals("推广审核未通过", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editingALocalPromotionUpdatesTheSameRecord() throws Exception {
        // false gives an incomplete local record; its index is the key the edit screen is opened
        // with.
        PromotionBaseModel incomplete = localPromotion("待补充的店", false);
        PromotionEditDetailActivity edit = start(PromotionEditDetailActivity.class, intent(PromotionEditDetailActivity.class)
                .putExtra(PromotionEditDetailActivity.PROMOTIONIDKEY, incomplete.index));
        assertEquals("待补充的店", text(edit, R.id.create_name_text));
        assertEquals("餐厅", text(edit, R.id.create_type_textview));
        ((EditText) edit.findViewById(R.id.create_address_text)).setText("成府路9号");
        // Save only: the record must be rewritten in place with the same id and index, the new
        // address and watingType 0, and nothing may reach the server.
        edit.findViewById(R.id.btn_save_only).performClick();
        waitFor("the save", edit::isFinishing);

        List<PromotionBaseModel> saved = EDJDataBaseHelper.getInstance().getAllUploadPromotions();
        assertEquals(1, saved.size());
        assertEquals(incomplete.getId(), saved.get(0).getId());
        assertEquals(incomplete.index, saved.get(0).index);
        assertEquals("成府路9号", saved.get(0).address);
        assertEquals(0, saved.get(0).watingType);
        assertTrue(server.promotions().isEmpty());
    }

    @Test
    public void aLocalRecordThatIsGoneOpensEmptyAndOffersNoUpload() throws Exception {
        // No local record has the index "gone"; the screen must still open, with the reupload
        // button hidden.
        PromotionDetailActivity detail = start(PromotionDetailActivity.class, intent(PromotionDetailActivity.class)
                .putExtra("detailtype", 0).putExtra("promotionId", "gone"));
        assertEquals(View.GONE, detail.findViewById(R.id.btn_reupload).getVisibility());
    }

    /** A local record's detail, its empty table slot tapped and the way to a photo chosen. */
    private PromotionDetailActivity choosePhotoForTheTable(int way) throws Exception {
        // A complete local record opened with detailtype 0 by its index; tapping the table slot
        // opens the chooser, and way is the id of the album or camera button to press.
        PromotionBaseModel model = localPromotion("补照片的店", true);
        PromotionDetailActivity detail = start(PromotionDetailActivity.class, intent(PromotionDetailActivity.class)
                .putExtra("detailtype", 0).putExtra("promotionId", model.index));
        detail.findViewById(R.id.promotion_photo_table).performClick();
        tapInDialog(way);
        return detail;
    }

    @Test
    public void anAlbumPictureWithoutAFileLeavesTheSlotEmpty() throws Exception {
        PromotionDetailActivity detail = choosePhotoForTheTable(R.id.btn_select_album);
        // The album answers with a content URI from an unrelated authority that has no file behind
        // it, so the table slot's photo URL must stay null.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.parse("content://elsewhere/1")));
        assertEquals(null, ((EDJPhotoItemView) detail.findViewById(R.id.promotion_photo_table)).dataItem.getPhotoUrl());
    }

    @Test
    public void withoutStorageForThePhotoTheCameraIsNotStarted() throws Exception {
        // A plain file named DCIM occupies the place where a directory is needed, so there is
        // nowhere to store a new photo and the camera must not be started. createNewFile must
        // return true, so a leftover DCIM fails the test, and the finally removes it for later
        // tests.
        java.io.File dcim = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM");
        dcim.getParentFile().mkdirs();
        assertTrue(dcim.createNewFile());
        try {
            PromotionDetailActivity detail = choosePhotoForTheTable(R.id.btn_select_takephoto);
            assertEquals(null, shadowOf(detail).getNextStartedActivityForResult());
        } finally {
            dcim.delete();
        }
    }

    @Test
    public void aFailedPromotionTheServerNoLongerHasDeletesNothing() throws Exception {
        // Id 999 is not on the server. The test waits for the loading dialog to close, then
        // deletes with btnRight and confirms; the screen must stay open because nothing was
        // deleted.
        FailedPromotionDetailActivity failed = start(FailedPromotionDetailActivity.class,
                intent(FailedPromotionDetailActivity.class).putExtra("promotionId", "999")
                        .putExtra("promotionName", "没有的店").putExtra("promotionStatus", "审核未通过"));
        waitFor("the answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        failed.findViewById(R.id.btnRight).performClick();
        tapInDialog(R.id.btn_confirm);
        assertTrue(!failed.isFinishing());
    }

    private FailedPromotionDetailActivity openFailed() throws Exception {
        FailedPromotionDetailActivity failed = start(FailedPromotionDetailActivity.class,
                tapFirstRow(3, FailedPromotionDetailActivity.class));
        waitFor("the detail", () -> text(failed, R.id.failed_promotion_number).length() > 0);
        return failed;
    }

    @Test
    public void aFailedPromotionIsCorrectedAndSubmittedAgain() throws Exception {
        int id = uploaded("退回的店");
        server.review(id, false, "地址不全");
        // The failed list shows this promotion as its first row, and the failed screen fills in
        // the reason, the status and the editable fields from it.
        FailedPromotionDetailActivity failed = openFailed();
        assertEquals("失败原因：地址不全", text(failed, R.id.tv_failed_reason));
        assertEquals("当前状态：审核未通过", text(failed, R.id.tv_failed_status));
        assertEquals("退回的店", text(failed, R.id.create_name_text));
        ((EditText) failed.findViewById(R.id.create_address_text)).setText("中关村大街1号B座");

        // Resubmitting must create a second server promotion with the same name and the three
        // photos from slots 0, 1 and 4, and mark the original DELETED.
        // PromotionInfoActivity.deleteId must then hold the old id.
        failed.findViewById(R.id.btn_save_upload).performClick();
        waitFor("the new submission", () -> server.promotions().size() == 2
                && server.promotions().get(1).state == StandInServer.WAITING);
        StandInServer.Promotion again = server.promotions().get(1);
        assertEquals("退回的店", again.shopName());
        assertEquals(3, again.photoCount());
        assertEquals(StandInServer.DELETED, server.promotions().get(0).state);
        assertEquals(id, PromotionInfoActivity.deleteId);
    }

    @Test
    public void aResubmissionTheServerCannotTakeIsNotLeftWaiting() throws Exception {
        int id = uploaded("断网的店");
        server.review(id, false, "地址不全");
        FailedPromotionDetailActivity failed = openFailed();
        int closed;
        // Binding port 0 picks a free port, and closing the socket right away leaves nothing
        // listening there, so every request sent to it fails to connect.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // The test relies on requests using the address stored under environment_url in these
        // preferences; commit writes synchronously, so the next request already sees it.
        failed.getSharedPreferences("environment_setting", android.content.Context.MODE_PRIVATE).edit()
                .putString("environment_url", "http://127.0.0.1:" + closed + "/online/").commit();
        failed.findViewById(R.id.btn_save_upload).performClick();
        // Once the progress dialog closes after the failed request, the failed screen must still
        // be open so the user can try again.
        waitFor("the failure", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!failed.isFinishing());
    }

    @Test
    public void deletingAFailedPromotionDropsItFromTheList() throws Exception {
        int id = uploaded("删除的店");
        server.review(id, false, "重复提交");
        // A controller keeps the same list instance so it can be stopped and later restarted; a
        // count of 2 is the one failed row plus the footer.
        ActivityController<PromotionInfoActivity> list = Robolectric.buildActivity(PromotionInfoActivity.class,
                intent(PromotionInfoActivity.class).putExtra("checkTpye", 3)).setup();
        waitFor("the failed list", () -> list.get().findViewById(R.id.view_base_empty).getVisibility() == View.GONE
                && ((android.widget.ListView) list.get().findViewById(R.id.listview)).getCount() == 2);
        // The list is paused and stopped while the failed screen is used.
        list.pause().stop();

        FailedPromotionDetailActivity failed = openFailed();
        failed.findViewById(R.id.btnRight).performClick();
        tapInDialog(R.id.btn_confirm);
        waitFor("the delete", failed::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(StandInServer.DELETED, server.promotions().get(0).state);

        // The empty view is checked right after restart and resume, with no waitFor, so the
        // deleted row is already gone when the list comes back.
        list.restart().resume();
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.view_base_empty).getVisibility());
    }
}
