/*
 * Tests the PromotionInfoActivity list in the state given as "checkTpye": 0 shows records kept on
 * the phone, and the other values show the user's promotions from the server, with 3 holding
 * failed ones. Helpers open a list, build row views through the adapter with the footer left out,
 * and simulate pull-to-refresh with raw touch events. Server lists are checked for paging,
 * refresh, the empty view and which screen a row starts. Local lists are checked for each row's
 * action, upload-all, cancelling mid-upload, a state left behind by a cut-off upload, and a retry
 * after a network failure.
 */
package cn.obbetor.market.promotion.activity.promotionInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.obbetor.market.promotion.AppTestCase;
import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.activity.promotionDetail.FailedPromotionDetailActivity;
import cn.obbetor.market.promotion.activity.promotionDetail.PromotionDetailActivity;
import cn.obbetor.market.promotion.activity.promotionDetail.PromotionEditDetailActivity;
import cn.obbetor.market.promotion.database.EDJDataBaseHelper;
import cn.obbetor.market.promotion.database.PromotionBaseModel;
import cn.obbetor.market.promotion.network.UploadStatus;
import cn.obbetor.market.promotion.network.api.UserInfo;

import org.junit.Test;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

public class ListTest extends AppTestCase {

    /**
     * Assigned by open(); rows, shownRows and pullToRefresh all read it, so open must run first.
     */
    private PromotionInfoActivity list;

    private void open(int state) {
        list = start(PromotionInfoActivity.class, intent(PromotionInfoActivity.class).putExtra("checkTpye", state));
    }

    private ListView rows() {
        return list.findViewById(R.id.listview);
    }

    /** The row views the list shows, footer left out. */
    private List<View> shownRows() {
        ListView view = rows();
        List<View> shown = new ArrayList<View>();
        // Footer views follow the rows and are counted by the adapter, so subtracting them leaves
        // only item rows; a count of 11 with one footer gives 10 rows.
        for (int i = 0; i < view.getAdapter().getCount() - view.getFooterViewsCount(); i++) {
            // A null convertView makes the adapter build a new row each call, so these are
            // detached copies whose click listeners still act on the list.
            shown.add(view.getAdapter().getView(i, null, view));
        }
        return shown;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The user scrolls to the top, drags the list down and lets go. */
    private void pullToRefresh() throws Exception {
        ListView view = rows();
        // The drag starts from the top of the list; the 100 ms idle lets the new selection take
        // effect before any touch arrives.
        view.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long now = SystemClock.uptimeMillis();
        // Every event shares one timestamp: down at y 0, forty moves in 20-pixel steps up to 800,
        // then up at 800 to release the pull.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 0, 0));
        for (int y = 20; y <= 800; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 800, 0));
    }

    @Test
    public void aServerListPagesRefreshesAndOpensTheDetail() throws Exception {
        UserInfo user = loginAs("13800000007");
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 1; i <= 12; i++) {
            ids.add(submitPromotion(user, "店" + i));
        }
        open(1);
        // Pages hold 10 rows and the newest comes first: 12 promotions show the 12th shop at the
        // top, then all 12 after the see-more tap hides the link.
        waitFor("the first page", () -> shownRows().size() == 10);
        assertEquals("店12", text(shownRows().get(0), R.id.tv_shop_name));
        View seeMore = list.findViewById(R.id.ll_see_more);
        assertEquals(View.VISIBLE, seeMore.getVisibility());

        seeMore.performClick();
        waitFor("the second page", () -> shownRows().size() == 12);
        assertEquals(View.GONE, seeMore.getVisibility());

        // Approving one and rejecting another leaves 10 waiting promotions, so the refreshed list
        // holds exactly 10, and its first row is still the newest, ids.get(11).
        server.review(ids.get(0), true, null);
        server.review(ids.get(1), false, "照片不清楚");
        pullToRefresh();
        waitFor("the refreshed list", () -> shownRows().size() == 10);

        rows().getAdapter().getView(0, null, rows()).performClick();
        assertEquals(String.valueOf(ids.get(11)),
                nextStarted(list, PromotionDetailActivity.class).getStringExtra("promotionId"));
    }

    @Test
    public void aFailedRowShowsItsReasonAndOpensTheFailedScreen() throws Exception {
        UserInfo user = loginAs("13800000007");
        int id = submitPromotion(user, "退回的店");
        server.review(id, false, "照片不清楚");
        open(3);
        waitFor("the failed list", () -> shownRows().size() == 1);
        View row = shownRows().get(0);
        // A failed row shows the server's rejection reason, and clicking it starts
        // FailedPromotionDetailActivity with the id passed as a string.
        assertEquals("照片不清楚", text(row, R.id.tv_failed_reason));
        row.performClick();
        assertEquals(String.valueOf(id),
                nextStarted(list, FailedPromotionDetailActivity.class).getStringExtra("promotionId"));
    }

    @Test
    public void anEmptyListShowsTheEmptyView() throws Exception {
        loginAs("13800000007");
        open(2);
        // This user has no promotions in state 2, so the empty view must appear with the
        // no_history title.
        waitFor("the empty view", () -> list.findViewById(R.id.view_base_empty).getVisibility() == View.VISIBLE);
        assertEquals(list.getString(R.string.no_history), text(list.findViewById(R.id.view_base_empty), R.id.tv_empty_title));
    }

    @Test
    public void localRowsOfferTheActionOfTheirState() throws Exception {
        loginAs("13800000007");
        PromotionBaseModel incomplete = localPromotion("缺资料的店", false);
        localPromotion("完整的店", true);
        open(0);
        List<View> shown = shownRows();
        assertEquals(2, shown.size());
        assertEquals(View.VISIBLE, list.findViewById(R.id.btnRight).getVisibility());
        // Row order is not relied on, so the incomplete row is found by its shop name and the
        // complete row is the other one.
        View incompleteRow = text(shown.get(0), R.id.tv_shop_name).equals("缺资料的店") ? shown.get(0) : shown.get(1);
        View completeRow = incompleteRow == shown.get(0) ? shown.get(1) : shown.get(0);
        assertEquals(list.getString(R.string.add_data), text(incompleteRow, R.id.tv_upload_operation));
        assertEquals(list.getString(R.string.upload_now), text(completeRow, R.id.tv_upload_operation));
        assertEquals(list.getString(R.string.status_upload_data_incomplete), text(incompleteRow, R.id.tv_upload_status));

        // The incomplete row's action must open the edit screen with that record's index.
        incompleteRow.findViewById(R.id.tv_upload_operation).performClick();
        assertEquals(incomplete.index, nextStarted(list, PromotionEditDetailActivity.class)
                .getStringExtra(PromotionEditDetailActivity.PROMOTIONIDKEY));
    }

    @Test
    public void uploadAllSendsEveryLocalRowAndThenHidesItself() throws Exception {
        loginAs("13800000007");
        localPromotion("甲店", true);
        localPromotion("乙店", true);
        open(0);
        // btnRight uploads every local row. The test waits for both to be WAITING on the server
        // and for the empty view; the extra second of looper time lets delayed UI updates run
        // before the database, the button and the rows are checked.
        list.findViewById(R.id.btnRight).performClick();
        waitFor("both uploads", () -> server.promotions().size() == 2
                && server.promotions().get(1).state == StandInServer.WAITING);
        waitFor("the emptied list", () -> list.findViewById(R.id.view_base_empty).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(EDJDataBaseHelper.getInstance().getAllUploadPromotions().isEmpty());
        assertEquals(View.GONE, list.findViewById(R.id.btnRight).getVisibility());
        assertTrue(shownRows().isEmpty());

        // The local tab does not refresh from the server, not even when it is empty.
        pullToRefresh();
        // The first child of the refresh layout is taken as its header, and it must stay GONE
        // after a pull on the local tab.
        View header = ((ViewGroup) list.findViewById(R.id.rf_promotion_infos)).getChildAt(0);
        assertEquals(View.GONE, header.getVisibility());
    }

    @Test
    public void cancelStopsAnUploadUnderWayAndKeepsTheRecord() throws Exception {
        loginAs("13800000007");
        localPromotion("取消的店", true);
        open(0);
        shownRows().get(0).findViewById(R.id.tv_upload_operation).performClick();
        // Waiting for a photo on the server shows the upload is under way; the row's action must
        // then read cancel.
        waitFor("the first photo", () -> !server.promotions().isEmpty() && server.promotions().get(0).photoCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View row = shownRows().get(0);
        assertEquals(list.getString(R.string.cancel), text(row, R.id.tv_upload_operation));
        row.findViewById(R.id.tv_upload_operation).performClick();

        // After the cancel flag is stored, the sleep gives work off the main thread time to stop
        // before the looper is idled. The record must go back to unuploaded with watingType 0, and
        // the server copy must stay a DRAFT.
        waitFor("the cancel", () -> EDJDataBaseHelper.getInstance().getAllUploadPromotions().get(0).cancelUpload);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PromotionBaseModel kept = EDJDataBaseHelper.getInstance().getAllUploadPromotions().get(0);
        assertEquals(UploadStatus.UN_UPLOAD_STATUS, kept.status);
        assertEquals(0, kept.watingType);
        assertEquals(StandInServer.DRAFT, server.promotions().get(0).state);
    }

    @Test
    public void anUploadLeftUnderWayUnderAnotherAccountCanBeCancelled() throws Exception {
        loginAs("13800000007");
        PromotionBaseModel left = localPromotion("中断的店", true);
        // The record is stored as uploading and waiting, as if an upload had been cut off.
        // Switching account and calling onCreate again starts the app anew, so no upload is
        // running for it when the first user returns.
        left.status = UploadStatus.DOING_UPLOAD_STATUS;
        left.watingType = 1;
        left.save();
        loginAs("13800000017");
        org.robolectric.RuntimeEnvironment.getApplication().onCreate();
        loginAs("13800000007");
        open(0);
        // A single tap must cancel the stuck record at once: its status returns to unuploaded and
        // cancelUpload is set, with no waiting.
        shownRows().get(0).findViewById(R.id.tv_upload_operation).performClick();
        PromotionBaseModel kept = EDJDataBaseHelper.getInstance().getAllUploadPromotions().get(0);
        assertEquals(UploadStatus.UN_UPLOAD_STATUS, kept.status);
        assertTrue(kept.cancelUpload);
    }

    @Test
    public void aCancelBeforeTheShopIsCreatedLetsTheNextUploadStart() throws Exception {
        loginAs("13800000007");
        localPromotion("先取消的店", true);
        localPromotion("后上传的店", true);
        open(0);
        View link = shownRows().get(0).findViewById(R.id.tv_upload_operation);
        // The second tap comes straight after the first and must act as cancel. The later check on
        // the other row's upload shows the cancelled one does not block it, and the first server
        // promotion stays a DRAFT.
        link.performClick();
        link.performClick();
        waitFor("the cancel", () -> EDJDataBaseHelper.getInstance().getAllUploadPromotions().get(0).cancelUpload);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        shownRows().get(1).findViewById(R.id.tv_upload_operation).performClick();
        waitFor("the next upload", () -> server.promotions().size() == 2
                && server.promotions().get(1).state == StandInServer.WAITING);
        assertEquals("后上传的店", server.promotions().get(1).shopName());
        assertEquals(StandInServer.DRAFT, server.promotions().get(0).state);
    }

    @Test
    public void aFailedUploadCanBeSentAgain() throws Exception {
        loginAs("13800000007");
        localPromotion("重传的店", true);
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        list = null;
        android.content.SharedPreferences environment = org.robolectric.RuntimeEnvironment.getApplication()
                .getSharedPreferences("environment_setting", Context.MODE_PRIVATE);
        // The upload address now points at the closed port, so the upload fails and the record
        // reaches FAIL_UPLOAD_STATUS.
        environment.edit().putString("environment_url", "http://127.0.0.1:" + closed + "/online/").commit();
        open(0);
        shownRows().get(0).findViewById(R.id.tv_upload_operation).performClick();
        waitFor("the failure", () -> EDJDataBaseHelper.getInstance().getAllUploadPromotions().get(0).status
                == UploadStatus.FAIL_UPLOAD_STATUS);

        // Removing the preference lets requests go to the test server again; the second tap must
        // resend the record until the server holds it as WAITING.
        environment.edit().remove("environment_url").commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shownRows().get(0).findViewById(R.id.tv_upload_operation).performClick();
        waitFor("the second try", () -> !server.promotions().isEmpty()
                && server.promotions().get(0).state == StandInServer.WAITING);
    }
}
