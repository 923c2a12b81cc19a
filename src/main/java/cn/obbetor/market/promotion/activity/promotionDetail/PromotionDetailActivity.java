/*
 * Shows one promotion's five photo slots (store, bar, table, kt, other) with its status, creation
 * time and number. The data comes either from a locally stored record waiting for upload or from
 * details fetched from the server. An int extra picks the detail type: initdata then loads the
 * local record or enqueues a request, and updateView binds the views once the data is in hand. For
 * a local record a tapped slot opens a chooser or a viewer, and camera or album results come back
 * through onActivityResult into the slot held in mOnclickedView. The re-upload button runs
 * savePromotion on a background thread, which writes the slots into the record, saves it when at
 * least three photos are set and hands it to UploadImageManager.
 */
package cn.obbetor.market.promotion.activity.promotionDetail;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.obbetor.android.common.network.ApiJsonRequest;
import cn.obbetor.android.common.network.ApiObjectRequest;
import cn.obbetor.android.common.network.ApiRequest;
import cn.obbetor.android.common.network.EDJError;
import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.activity.promotionInfo.PromotionInfoActivity;
import cn.obbetor.market.promotion.app.AppInfo;
import cn.obbetor.market.promotion.app.CustomerAppProxy;
import cn.obbetor.market.promotion.base.BaseActivity;
import cn.obbetor.market.promotion.database.EDJDataBaseHelper;
import cn.obbetor.market.promotion.database.PromotionBaseModel;
import cn.obbetor.market.promotion.network.UploadImageManager;
import cn.obbetor.market.promotion.network.UploadStatus;
import cn.obbetor.market.promotion.network.api.PromoteDetail;
import cn.obbetor.market.promotion.network.api.RequestFactory;
import cn.obbetor.market.promotion.utils.FileUtils;
import cn.obbetor.market.promotion.utils.ImageUtils;
import cn.obbetor.market.promotion.utils.Logger;
import cn.obbetor.market.promotion.utils.TimeUtil;
import cn.obbetor.market.promotion.utils.ViewUtils;
import cn.obbetor.market.promotion.view.EDJPhotoItemView;
import cn.obbetor.market.promotion.view.PhotoDetailDialog;
import cn.obbetor.market.promotion.view.SelectDialog;
import cn.obbetor.market.promotion.view.SelectPhotoDialog;

import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

//推广详情
public class PromotionDetailActivity extends BaseActivity
        implements View.OnClickListener{
    /**
     * The two request codes tell camera and album results apart in onActivityResult, so they must
     * differ from each other and from any other code this activity passes to
     * startActivityForResult.
     */
    private static final int REQUEST_PHOTO_CAMERA_TAKE = 1;//使用相机拍摄图片
    private static final int REQUEST_PIC = 121;//从相册中选择照片

    /**
     * Fixed in onCreate from the intent and read by most branches below to choose between the
     * local record and the server detail.
     */
    private PromotionDetailType detailType;

    public SelectPhotoDialog mSelectPhotoDialog;
    /**
     * The slot last tapped; camera and album results are written into it, so onClick sets it
     * before any chooser is opened.
     */
    private EDJPhotoItemView mOnclickedView;
    /**
     * Kept as the intent's string; the server paths parse it with Integer.valueOf, so for those
     * types it must hold a decimal integer or a NumberFormatException is thrown.
     */
    private String promotionId,promotionName;
    private String promotionStatus;//用来判断失败或者审核中的默认状态
    /**
     * Output file handed to the camera by startTakePhoto and checked again when the result
     * arrives; it lives only in this field, so if it is null at that point the shot is not
     * applied.
     */
    private File file;

    private String fileName;

    private LinearLayout promotion_detail_tile;
    private EDJPhotoItemView promotion_photo_store;
    private EDJPhotoItemView promotion_photo_bar;
    private EDJPhotoItemView promotion_photo_table;
    private EDJPhotoItemView promotion_photo_kt;
    private EDJPhotoItemView promotion_photo_other;
    private Button btn_reupload;
    private TextView tv_now_status,tv_creat_time,promotion_number;
    /**
     * Stays null for the UNUPLOAD type; it is set from the server response only for the review and
     * approved types.
     */
    private PromoteDetail promoteDetail;//获取到的照片详情

    /**
     * Loaded only for UNUPLOAD, and it may still be null if the database holds no record for the
     * id; onPromoteChanged and savePromotion both depend on it.
     */
    private PromotionBaseModel promotionBaseModel;//本地数据推广照片信息
    /**
     * Hidden in onCreate and shown by updateView, so the page appears only once its data is bound;
     * if the server request fails it stays hidden.
     */
    private ScrollView mScrollView;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    //获取不同详情的等级
    public enum PromotionDetailType{
        UNUPLOAD,//本地未上传
        WAITINGREVIEW,//等待店长审核
        SUCCESS,//审核通过
        FAILED,//审核未通过
    }

    /**
     *
     * @param promotionId  详情id
     * @param type 推广详情类型
     * @param promotionName 推广名称
     * @param status 推广状态
     */
    public static void startUnUploadPromotionDetail(Context context, String promotionId, int type,String promotionName,String status){
        // The type int is decoded by getDetailType (0 local, 1 waiting for review, 2 approved),
        // and the four extra keys must match the ones read in onCreate.
        Intent intent = new Intent(context, PromotionDetailActivity.class);
        intent.putExtra("detailtype", type);
        intent.putExtra("promotionId", promotionId);
        intent.putExtra("promotionName", promotionName);
        intent.putExtra("promotionStatus", status);

        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.promotion_detail);
        mScrollView = (ScrollView) findViewById(R.id.sv_promote_detail);
        // Kept hidden while the server path loads asynchronously; updateView makes it visible.
        mScrollView.setVisibility(View.GONE);
        // A missing extra yields 0 and so the local UNUPLOAD type.
        detailType = getDetailType(getIntent().getIntExtra("detailtype", 0));
        promotionId = getIntent().getStringExtra("promotionId");
        promotionName= getIntent().getStringExtra("promotionName");
        promotionStatus= getIntent().getStringExtra("promotionStatus");
        setTopTopic(promotionName);
        // Runs after the extras are read, because initdata switches on detailType and uses
        // promotionId.
        initdata();
    }

    /**
     * Maps 0, 1 and 2 to UNUPLOAD, WAITINGREVIEW and SUCCESS; any other value, for example 5,
     * keeps the UNUPLOAD default, and no value maps to FAILED.
     */
    private PromotionDetailType getDetailType(int type){
        PromotionDetailType temp = PromotionDetailType.UNUPLOAD;
        switch (type){
            case 0:
                temp = PromotionDetailType.UNUPLOAD;
                break;
            case 1:
                temp = PromotionDetailType.WAITINGREVIEW;
                break;
            case 2:
                temp = PromotionDetailType.SUCCESS;
                break;
        }
        return temp;
    }

    /**
     * The local type loads and binds synchronously, while the server types bind later from the
     * request callback. FAILED has no case here, so for it nothing is loaded and the scroll view
     * stays hidden.
     */
    private void initdata(){
        switch (detailType){
            case UNUPLOAD:
                // When no waiting record matches, this gives null and updateView then passes null
                // to every slot.
                promotionBaseModel = EDJDataBaseHelper.getInstance().getWaitingUploadPromotion(promotionId);
                updateView();
                break;
            case WAITINGREVIEW:
            case SUCCESS:
                // Integer.valueOf throws on a non-numeric id such as "12a" before any request is
                // made.
                getPromoteInfo(Integer.valueOf(promotionId));
                break;
        }
    }

    /**
     * Fetches the detail for the given id and then either closes the screen or binds the detail.
     * The loading dialog shown here is hidden on each outcome of the request.
     */
    private void getPromoteInfo(int shopId){
        showLoadingDialog("获取数据中。。。",false,false);
        // RequestFactory builds the request for this id, typed so the response parses into a
        // PromoteDetail.
        ApiObjectRequest<PromoteDetail> request = RequestFactory.creatGetPromoteDetail(shopId);
        request.setListener(new ApiRequest.ApiRequestListener<PromoteDetail>() {
            @Override
            public void onRequestSuccess(PromoteDetail response) {
                promoteDetail = response;
                // For status 9 or 10 the screen shows a toast that the review was not passed and
                // closes instead of binding, so promoteDetail is set but never displayed.
                if (promoteDetail.statue==9||promoteDetail.statue==10){
                    hideLoadingDialog();
                    ViewUtils.showOnlyMessageToast(PromotionDetailActivity.this,"推广审核未通过");
                    finish();
                }else {
                    // View work is posted with runOnUiThread so it runs on the main thread
                    // whichever thread delivers the callback; the dialog is hidden after
                    // updateView, so it stays up until the slots are filled.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateView();
                            hideLoadingDialog();
                        }
                    });

                }

            }

            @Override
            public void onRequestError(EDJError error) {
                // On error only the dialog is closed; the scroll view stays hidden and nothing is
                // retried.
                hideLoadingDialog();
            }
        });
        // The request goes through the app's shared network manager, and its listener must already
        // be set when it is enqueued.
        CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);
    }

    private void updateView(){
        // Shows the content and then looks up the views. Because the lookups happen here rather
        // than in onCreate, every view field below stays null until updateView has run once.
        mScrollView.setVisibility(View.VISIBLE);
        promotion_photo_store = (EDJPhotoItemView) findViewById(R.id.promotion_photo_store);
        // Each slot uses this activity as its click listener, and onClick tells them apart by view
        // id.
        promotion_photo_store.setOnClickListener(this);
        promotion_photo_bar = (EDJPhotoItemView) findViewById(R.id.promotion_photo_bar);
        promotion_photo_bar.setOnClickListener(this);
        promotion_photo_table = (EDJPhotoItemView) findViewById(R.id.promotion_photo_table);
        promotion_photo_table.setOnClickListener(this);
        promotion_photo_kt = (EDJPhotoItemView) findViewById(R.id.promotion_photo_kt);
        promotion_photo_kt.setOnClickListener(this);
        promotion_photo_other = (EDJPhotoItemView) findViewById(R.id.promotion_photo_other);
        promotion_photo_other.setOnClickListener(this);
        btn_reupload = (Button) findViewById(R.id.btn_reupload);
        btn_reupload.setOnClickListener(this);

        promotion_detail_tile = (LinearLayout) findViewById(R.id.promotion_detail_tile);
        tv_now_status = (TextView) findViewById(R.id.tv_now_status);
        tv_creat_time = (TextView) findViewById(R.id.tv_creat_time);
        promotion_number = (TextView) findViewById(R.id.promotion_number);

        // Each type fills the same views from a different source: UNUPLOAD from the local record,
        // the other two from promoteDetail. FAILED has no case and leaves the views as the layout
        // defines them.
        switch (detailType){
            case UNUPLOAD:
                // A record not uploaded lets the user delete it and re-upload; any other status, or
                // no stored record, only offers cancelling the upload.
                if (promotionBaseModel != null && promotionBaseModel.status == UploadStatus.UN_UPLOAD_STATUS) {
                    btn_reupload.setVisibility(View.VISIBLE);
                    setBtnText("", "删除");
                    btnRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both title-button actions first ask in a SelectDialog, and their
                            // work runs only when the positive button is tapped.
                            final SelectDialog dialog = new SelectDialog(PromotionDetailActivity.this);
                            dialog.showHintMessage("确定删除此记录么？");
                            dialog.setNegativeButton(getResources().getString(R.string.common_cancle), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.setPositiveButton(getResources().getString(R.string.commom_affirm), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // With no record there is nothing to delete, so confirming
                                    // only closes the dialog and the screen stays open.
                                    if (promotionBaseModel != null) {
                                        EDJDataBaseHelper.deleteModel(promotionBaseModel);
                                        finish();
                                    }
                                    dialog.dismiss();
                                }
                            });
                        }
                    });
                }else {
                    setBtnText("", "取消");
                    btn_reupload.setVisibility(View.GONE);
                    btnRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final SelectDialog dialog = new SelectDialog(PromotionDetailActivity.this);
                            dialog.showHintMessage("确定取消上传？");
                            dialog.setNegativeButton(getResources().getString(R.string.common_cancle), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.setPositiveButton(getResources().getString(R.string.commom_affirm), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (promotionBaseModel != null) {
                                        // Cancelling goes through UploadImageManager rather than
                                        // the database, and then the screen closes; with no
                                        // record, confirming only dismisses.
                                        UploadImageManager.getInstance().cancelModelUpload(promotionBaseModel);
                                        finish();
                                    }
                                    dialog.dismiss();
                                }
                            });
                        }
                    });
                }
                    // Local records carry no server number, so that line is hidden.
                    promotion_number.setVisibility(View.GONE);
                if (promotionBaseModel!=null) {
                    // createTime goes through TimeUtil into the creat_time format. Each slot then
                    // gets its small path for display, its large path in dataItem for the viewer,
                    // and its photo time.
                    tv_creat_time.setText(String.format(getString(R.string.creat_time), TimeUtil.parserTimeYMDHM(promotionBaseModel.createTime)));
                    promotion_photo_store.updatePhoto(promotionBaseModel.storePhotoUrl);
                    promotion_photo_store.dataItem.setPhotoUrl_large(promotionBaseModel.storePhotoUrlLarge);
                    promotion_photo_store.updatePhotoTime(promotionBaseModel.storePhotoTime);
                    promotion_photo_bar.updatePhoto(promotionBaseModel.barPhotoUrl);
                    promotion_photo_bar.dataItem.setPhotoUrl_large(promotionBaseModel.barPhotoUrlLarge);
                    promotion_photo_bar.updatePhotoTime(promotionBaseModel.barPhotoTime);
                    promotion_photo_table.updatePhoto(promotionBaseModel.tablePhotoUrl);
                    promotion_photo_table.dataItem.setPhotoUrl_large(promotionBaseModel.tablePhotoUrlLarge);
                    promotion_photo_table.updatePhotoTime(promotionBaseModel.tablePhotoTime);
                    promotion_photo_kt.updatePhoto(promotionBaseModel.ktPhotoUrl);
                    promotion_photo_kt.dataItem.setPhotoUrl_large(promotionBaseModel.ktPhotoUrlLarge);
                    promotion_photo_kt.updatePhotoTime(promotionBaseModel.ktPhotoTime);
                    promotion_photo_other.updatePhoto(promotionBaseModel.otherPhotoUrl);
                    promotion_photo_other.dataItem.setPhotoUrl_large(promotionBaseModel.otherPhotoUrlLarge);
                    promotion_photo_other.updatePhotoTime(promotionBaseModel.otherPhotoTime);
                    tv_now_status.setText(String.format(getString(R.string.now_status_info),promotionBaseModel.getStatusInfo(promotionBaseModel.status)));
                }else {
                    // With no record every slot is given a null photo.
                    promotion_photo_store.updatePhoto(null);
                    promotion_photo_bar.updatePhoto(null);
                    promotion_photo_table.updatePhoto(null);
                    promotion_photo_kt.updatePhoto(null);
                    promotion_photo_other.updatePhoto(null);
                }
                    // While an upload is running, re-upload is disabled.
                    // onPromoteChanged keeps this button in sync afterwards.
                    if (promotionBaseModel != null && promotionBaseModel.status == UploadStatus.DOING_UPLOAD_STATUS) {
                        btn_reupload.setText("正在上传");
                        btn_reupload.setEnabled(false);
                    } else {
                        btn_reupload.setText("重新上传");
                        btn_reupload.setEnabled(true);
                    }
                break;
            case WAITINGREVIEW:
                if (promoteDetail!=null){
                    // An empty server msg is replaced by the status string from the intent before
                    // it is placed in the now_status_info format.
                    if (TextUtils.isEmpty(promoteDetail.msg)){
                        promoteDetail.msg = promotionStatus;
                    }
                    updatePhotoItem();
                    tv_now_status.setText(String.format(getResources().getString(R.string.now_status_info),promoteDetail.msg));
                    // The server id fills the promote_num line.
                    promotion_number.setText(String.format(getString(R.string.promote_num),promoteDetail.id));
                }
                break;
            case SUCCESS:
                if (promoteDetail!=null){
                    updatePhotoItem();
                    tv_now_status.setText(String.format(getResources().getString(R.string.now_status_info),"审核通过"));
                    promotion_number.setText(String.format(getString(R.string.promote_num),promoteDetail.id));
                }
                // The title strip turns green for an approved promotion even when promoteDetail is
                // null.
                promotion_detail_tile.setBackgroundColor(getResources().getColor(R.color.green));
                break;
        }
    }

    /**
     * Binds the five slots from promoteDetail. showImages first hides slots with no small image,
     * then each slot gets its small URL for display and its large URL for the detail dialog.
     */
    private void updatePhotoItem(){
        showImages(promoteDetail);
        // time must be a numeric string, since Long.valueOf throws NumberFormatException
        // otherwise; the parsed value goes through TimeUtil into the creat_time format.
        String time = TimeUtil.parserTimeYMDHM(Long.valueOf(promoteDetail.time));
        String formatStr = getString(R.string.creat_time);
        tv_creat_time.setText(String.format(formatStr,time));
        promotion_photo_store.updatePhoto(promoteDetail.image_stores_s);
        promotion_photo_store.dataItem.setPhotoUrl_large(promoteDetail.image_stores);
        // Photo times are optional for each slot: an empty string leaves that slot's time
        // untouched, while a non-empty one must parse as a long.
        if (!TextUtils.isEmpty(promoteDetail.image_stores_time)) {
            promotion_photo_store.updatePhotoTime(Long.valueOf(promoteDetail.image_stores_time));
        }
        promotion_photo_bar.updatePhoto(promoteDetail.image_bar_s);
        promotion_photo_bar.dataItem.setPhotoUrl_large(promoteDetail.image_bar);
        if (!TextUtils.isEmpty(promoteDetail.image_bar_time)) {
            promotion_photo_bar.updatePhotoTime(Long.valueOf(promoteDetail.image_bar_time));
        }
        promotion_photo_table.updatePhoto(promoteDetail.image_table_s);
        promotion_photo_table.dataItem.setPhotoUrl_large(promoteDetail.image_table);
        if (!TextUtils.isEmpty(promoteDetail.image_table_time)) {
            promotion_photo_table.updatePhotoTime(Long.valueOf(promoteDetail.image_table_time));
        }
        promotion_photo_kt.updatePhoto(promoteDetail.image_kt_s);
        promotion_photo_kt.dataItem.setPhotoUrl_large(promoteDetail.image_kt);
        if (!TextUtils.isEmpty(promoteDetail.image_kt_time)) {
            promotion_photo_kt.updatePhotoTime(Long.valueOf(promoteDetail.image_kt_time));
        }
        promotion_photo_other.updatePhoto(promoteDetail.image_other_s);
        promotion_photo_other.dataItem.setPhotoUrl_large(promoteDetail.image_other);
        if (!TextUtils.isEmpty(promoteDetail.image_other_time)) {
            promotion_photo_other.updatePhotoTime(Long.valueOf(promoteDetail.image_other_time));
        }
    }

    /**
     * Called through the event bus only between onStart and onStop. Events for other records are
     * ignored by comparing index. An upload under way locks the button and a finished one unlocks
     * it; any other status leaves it unchanged.
     */
    @Subscribe
    public void onPromoteChanged(PromotionBaseModel model){
        // Only the UNUPLOAD type has a local record; the server types ignore upload events.
        if (promotionBaseModel != null && model.index.equals(promotionBaseModel.index)){
            if (model.status == UploadStatus.DOING_UPLOAD_STATUS){
                btn_reupload.setText("正在上传");
                btn_reupload.setEnabled(false);
            }else if (model.status == UploadStatus.SUCCESS_UPLOAD_STATUS){
                btn_reupload.setText("重新上传");
                btn_reupload.setEnabled(true);
            }
        }
    }

    /**
     * A slot is shown only when its small image URL is non-empty; for example, a detail with only
     * store and bar thumbnails shows two slots and hides three.
     */
    private void showImages(PromoteDetail promoteDetail){
        promotion_photo_store.setVisibility(TextUtils.isEmpty(promoteDetail.image_stores_s) ? View.GONE : View.VISIBLE);
        promotion_photo_bar.setVisibility(TextUtils.isEmpty(promoteDetail.image_bar_s) ? View.GONE : View.VISIBLE);
        promotion_photo_table.setVisibility(TextUtils.isEmpty(promoteDetail.image_table_s) ? View.GONE : View.VISIBLE);
        promotion_photo_kt.setVisibility(TextUtils.isEmpty(promoteDetail.image_kt_s) ? View.GONE : View.VISIBLE);
        promotion_photo_other.setVisibility(TextUtils.isEmpty(promoteDetail.image_other_s) ? View.GONE : View.VISIBLE);
    }

    /**
     * Counts the slots whose dataItem holds a non-empty small photo path, giving 0 to 5.
     * savePromotion calls it after writing the slots back, so re-encoded photos are counted under
     * their new paths.
     */
    private int getPhotoNum(){
        int num = 0;
        if(!TextUtils.isEmpty(promotion_photo_store.dataItem.getPhotoUrl())){
            num++;
        }
        if(!TextUtils.isEmpty(promotion_photo_bar.dataItem.getPhotoUrl())){
            num++;
        }
        if(!TextUtils.isEmpty(promotion_photo_table.dataItem.getPhotoUrl())){
            num++;
        }
        if(!TextUtils.isEmpty(promotion_photo_kt.dataItem.getPhotoUrl())){
            num++;
        }
        if(!TextUtils.isEmpty(promotion_photo_other.dataItem.getPhotoUrl())){
            num++;
        }
        return num;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.promotion_photo_store:
            case R.id.promotion_photo_bar:
            case R.id.promotion_photo_table:
            case R.id.promotion_photo_kt:
            case R.id.promotion_photo_other:
                EDJPhotoItemView clickedPhotoItemView = (EDJPhotoItemView)v;
                // Remembered before any dialog opens, since photo results arrive later in
                // onActivityResult and are written into mOnclickedView.
                mOnclickedView = (EDJPhotoItemView) v;
                // The title set here from the view id is what gotoPhotoDetail shows in its dialog.
                switch (v.getId()){
                    case R.id.promotion_photo_store:
                        clickedPhotoItemView.dataItem.setPhotoTitle(getString(R.string.photo_store));
                        break;
                    case R.id.promotion_photo_bar:
                        clickedPhotoItemView.dataItem.setPhotoTitle(getString(R.string.photo_bar));
                        break;
                    case R.id.promotion_photo_table:
                        clickedPhotoItemView.dataItem.setPhotoTitle(getString(R.string.photo_table));
                        break;
                    case R.id.promotion_photo_kt:
                        clickedPhotoItemView.dataItem.setPhotoTitle(getString(R.string.photo_kt));
                        break;
                    case R.id.promotion_photo_other:
                        clickedPhotoItemView.dataItem.setPhotoTitle(getString(R.string.photo_others));
                        break;
                }
                // For a local record, a slot with a non-null URL opens the viewer and any other
                // opens the chooser. The test is for null only, so an empty-string URL also opens
                // the viewer.
                if (detailType == PromotionDetailType.UNUPLOAD) {
                    if (clickedPhotoItemView.dataItem.getPhotoUrl() != null) {
                        gotoPhotoDetail(clickedPhotoItemView);
                    } else {
                        gotoSelectPhoto(clickedPhotoItemView);
                    }
                }
                // Server photos can only be viewed here. FAILED matches neither test, so a tap
                // does nothing beyond setting the title.
                if (detailType == PromotionDetailType.WAITINGREVIEW || detailType == PromotionDetailType.SUCCESS){
                    gotoPhotoDetail(clickedPhotoItemView);
                }
                break;
            case R.id.btn_reupload:
                // The only call to savePromotion, and it always passes true.
                savePromotion(true);
                break;
        }

    }

    /**
     * Builds the chooser and keeps it in mSelectPhotoDialog, because updatePhotoViewAfterSelect
     * dismisses it after the album returns. Cancel only dismisses; the other two choices launch an
     * activity whose result goes to mOnclickedView.
     */
    private void gotoSelectPhoto(final EDJPhotoItemView photoItemView){
        mSelectPhotoDialog = new SelectPhotoDialog(photoItemView.getContext());
        mSelectPhotoDialog.setListener(new SelectPhotoDialog.SelectPhotoListener() {

            @Override
            public void cancelSelect() {
                mSelectPhotoDialog.dismiss();
            }

            @Override
            public void selectTakePhoto() {
                startTakePhoto();
            }

            @Override
            public void selectFromAlbum() {
                startSelectPhotoFromAlbum();
            }
        });

    }

    private void gotoPhotoDetail(final EDJPhotoItemView photoItemView){
        // The from code tells PhotoDetailDialog where the photo came from: 1 for the local type
        // and 2 for both server types, while FAILED keeps the default 1.
        int from=1;
        switch (detailType){
            case UNUPLOAD:
                from=1;
                break;
            case WAITINGREVIEW:
                from=2;
                break;
            case SUCCESS:
                from=2;
                break;
        }

        // The dialog gets the large URL rather than the small one shown in the slot, plus the
        // time, the address and the title set in onClick.
        PhotoDetailDialog dialog = new PhotoDetailDialog(PromotionDetailActivity.this,
                photoItemView.dataItem.getPhotoUrl_large(),
                photoItemView.dataItem.getPhotoTime(),
                photoItemView.dataItem.getPhotoAddress(),
                photoItemView.dataItem.getPhotoTitle(),
                from);
        dialog.setListener(new PhotoDetailDialog.PhotoDetailListener() {

            @Override
            public void retakePhoto() {
                // Retaking reuses the chooser for the same slot; mOnclickedView still points at it
                // from the tap that opened this dialog.
                gotoSelectPhoto(photoItemView);
            }

            @Override
            public void deletePhoto() {
                // Clearing sets the slot's photo to null; the record itself changes only on the
                // next savePromotion.
                photoItemView.setPhotoInfo(null);

            }
        });
    }

    /**
     * Runs on a new background thread and requires promotionBaseModel to be non-null. For each
     * slot it syncs the record with the view and re-encodes local photos, then saves and uploads
     * only when at least three slots hold photos. isUpload chooses between uploading at once with
     * a listener and queuing through addModel.
     */
    private void savePromotion(final boolean isUpload){
            //删除之前保存的缓存照片
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs before the record field is overwritten, while the old path is still
                    // known. If the record holds "/a.jpg" and the slot "/b.jpg", the file at
                    // "/a.jpg" is deleted; an equal or null path keeps its file.
                    if (promotionBaseModel.storePhotoUrl!=null && !promotionBaseModel.storePhotoUrl.equals(promotion_photo_store.dataItem.getPhotoUrl())) {
                        FileUtils.deleteFile(promotionBaseModel.storePhotoUrl);
                    }
                    // Whatever the slot holds, null included, replaces the record's small and
                    // large values.
                    promotionBaseModel.storePhotoUrl = promotion_photo_store.dataItem.getPhotoUrl();
                    promotionBaseModel.storePhotoUrlLarge = promotion_photo_store.dataItem.getPhotoUrl_large();
                    // Only local paths are re-encoded: a value containing "http" is kept as it is,
                    // and an empty one is skipped.
                    if (!TextUtils.isEmpty(promotionBaseModel.storePhotoUrl) && !promotionBaseModel.storePhotoUrl.contains("http")){
                        // The photo is compressed, turned by the degree ImageUtils reads from the
                        // file, and written to a new file whose path replaces the old one.
                        Bitmap bitmap = ImageUtils.getCompressedImage(promotionBaseModel.storePhotoUrl);
                        int degree = ImageUtils.getBitmapDegree(promotionBaseModel.storePhotoUrl);
                        String imageSrc = ImageUtils.bitMapWriteToFile(ImageUtils.rotaingImageView(degree, bitmap));//旋转图片
                        promotionBaseModel.storePhotoUrl = imageSrc;
                        // Writing the new path into the slot as well keeps record and slot equal,
                        // so the delete test at the top of a later save does not remove this file.
                        // Latitude and longitude are copied only for re-encoded photos.
                        promotion_photo_store.dataItem.setPhotoUrl(imageSrc);
                        promotion_photo_store.dataItem.setPhotoTitle(getString(R.string.photo_store));
                        promotionBaseModel.storePhotoLat = promotion_photo_store.dataItem.getLat();
                        promotionBaseModel.storePhotoLong = promotion_photo_store.dataItem.getLng();
                    }
                    // Location and time are copied for every slot, whether it is remote, local or
                    // empty.
                    promotionBaseModel.storePhotoLocation = promotion_photo_store.dataItem.getPhotoAddress();
                    promotionBaseModel.storePhotoTime = promotion_photo_store.dataItem.getPhotoTime();

                    // The bar slot takes the same steps as the store slot: delete a replaced file,
                    // copy both paths, re-encode a local photo, then copy location and time.
                    if (promotionBaseModel.barPhotoUrl!=null && !promotionBaseModel.barPhotoUrl.equals(promotion_photo_bar.dataItem.getPhotoUrl())) {
                        FileUtils.deleteFile(promotionBaseModel.barPhotoUrl);
                    }
                    promotionBaseModel.barPhotoUrl = promotion_photo_bar.dataItem.getPhotoUrl();
                    promotionBaseModel.barPhotoUrlLarge = promotion_photo_bar.dataItem.getPhotoUrl_large();
                    if (!TextUtils.isEmpty(promotionBaseModel.barPhotoUrl) && !promotionBaseModel.barPhotoUrl.contains("http")){
                        Bitmap bitmap = ImageUtils.getCompressedImage(promotionBaseModel.barPhotoUrl);
                        int degree = ImageUtils.getBitmapDegree(promotionBaseModel.barPhotoUrl);
                        String imageSrc = ImageUtils.bitMapWriteToFile(ImageUtils.rotaingImageView(degree, bitmap));//旋转图片
                        promotionBaseModel.barPhotoUrl = imageSrc;
                        promotion_photo_bar.dataItem.setPhotoUrl(imageSrc);
                        promotion_photo_bar.dataItem.setPhotoTitle(getString(R.string.photo_bar));
                        promotionBaseModel.barPhotoLat =  promotion_photo_bar.dataItem.getLat();
                        promotionBaseModel.barPhotoLong =  promotion_photo_bar.dataItem.getLng();
                    }
                    promotionBaseModel.barPhotoLocation = promotion_photo_bar.dataItem.getPhotoAddress();
                    promotionBaseModel.barPhotoTime = promotion_photo_bar.dataItem.getPhotoTime();

                    // The table slot takes the same steps as the store slot.
                    if (promotionBaseModel.tablePhotoUrl!=null && !promotionBaseModel.tablePhotoUrl.equals(promotion_photo_table.dataItem.getPhotoUrl())) {
                        FileUtils.deleteFile(promotionBaseModel.tablePhotoUrl);
                    }
                    promotionBaseModel.tablePhotoUrl = promotion_photo_table.dataItem.getPhotoUrl();
                    promotionBaseModel.tablePhotoUrlLarge = promotion_photo_table.dataItem.getPhotoUrl_large();
                    if (!TextUtils.isEmpty(promotionBaseModel.tablePhotoUrl) && !promotionBaseModel.tablePhotoUrl.contains("http")) {
                        Bitmap bitmap = ImageUtils.getCompressedImage(promotionBaseModel.tablePhotoUrl);
                        int degree = ImageUtils.getBitmapDegree(promotionBaseModel.tablePhotoUrl);
                        String imageSrc = ImageUtils.bitMapWriteToFile(ImageUtils.rotaingImageView(degree, bitmap));//旋转图片
                        promotionBaseModel.tablePhotoUrl = imageSrc;
                        promotion_photo_table.dataItem.setPhotoUrl(imageSrc);
                        promotion_photo_table.dataItem.setPhotoTitle(getString(R.string.photo_table));
                        promotionBaseModel.tablePhotoLat = promotion_photo_table.dataItem.getLat();
                        promotionBaseModel.tablePhotoLong = promotion_photo_table.dataItem.getLng();
                    }
                    promotionBaseModel.tablePhotoLocation = promotion_photo_table.dataItem.getPhotoAddress();
                    promotionBaseModel.tablePhotoTime = promotion_photo_table.dataItem.getPhotoTime();

                    // The kt slot takes the same steps as the store slot.
                    if (promotionBaseModel.ktPhotoUrl!=null && !promotionBaseModel.ktPhotoUrl.equals(promotion_photo_kt.dataItem.getPhotoUrl())) {
                        FileUtils.deleteFile(promotionBaseModel.ktPhotoUrl);
                    }
                    promotionBaseModel.ktPhotoUrl = promotion_photo_kt.dataItem.getPhotoUrl();
                    promotionBaseModel.ktPhotoUrlLarge = promotion_photo_kt.dataItem.getPhotoUrl_large();
                    if (!TextUtils.isEmpty(promotionBaseModel.ktPhotoUrl) && !promotionBaseModel.ktPhotoUrl.contains("http")){
                        Bitmap bitmap = ImageUtils.getCompressedImage(promotionBaseModel.ktPhotoUrl);
                        int degree = ImageUtils.getBitmapDegree(promotionBaseModel.ktPhotoUrl);
                        String imageSrc = ImageUtils.bitMapWriteToFile(ImageUtils.rotaingImageView(degree, bitmap));//旋转图片
                        promotionBaseModel.ktPhotoUrl = imageSrc;
                        promotion_photo_kt.dataItem.setPhotoUrl(imageSrc);
                        promotion_photo_kt.dataItem.setPhotoTitle(getString(R.string.photo_kt));
                        promotionBaseModel.ktPhotoLat = promotion_photo_kt.dataItem.getLat();
                        promotionBaseModel.ktPhotoLong = promotion_photo_kt.dataItem.getLng();
                    }
                    promotionBaseModel.ktPhotoLocation = promotion_photo_kt.dataItem.getPhotoAddress();
                    promotionBaseModel.ktPhotoTime = promotion_photo_kt.dataItem.getPhotoTime();

                    // The other slot takes the same steps; after it all five slots have been
                    // written into the record.
                    if (promotionBaseModel.otherPhotoUrl!=null && !promotionBaseModel.otherPhotoUrl.equals(promotion_photo_other.dataItem.getPhotoUrl())) {
                        FileUtils.deleteFile(promotionBaseModel.otherPhotoUrl);
                    }
                    promotionBaseModel.otherPhotoUrl = promotion_photo_other.dataItem.getPhotoUrl();
                    promotionBaseModel.otherPhotoUrlLarge = promotion_photo_other.dataItem.getPhotoUrl_large();
                    if (!TextUtils.isEmpty(promotionBaseModel.otherPhotoUrl)&&!promotionBaseModel.otherPhotoUrl.contains("http")) {
                        Bitmap bitmap = ImageUtils.getCompressedImage(promotionBaseModel.otherPhotoUrl);
                        int degree = ImageUtils.getBitmapDegree(promotionBaseModel.otherPhotoUrl);
                        String imageSrc = ImageUtils.bitMapWriteToFile(ImageUtils.rotaingImageView(degree, bitmap));//旋转图片
                        promotionBaseModel.otherPhotoUrl = imageSrc;
                        promotion_photo_other.dataItem.setPhotoUrl(imageSrc);
                        promotion_photo_other.dataItem.setPhotoTitle(getString(R.string.photo_others));
                        promotionBaseModel.otherPhotoLat = promotion_photo_other.dataItem.getLat();
                        promotionBaseModel.otherPhotoLong = promotion_photo_other.dataItem.getLng();
                    }
                    promotionBaseModel.otherPhotoLocation = promotion_photo_other.dataItem.getPhotoAddress();
                    promotionBaseModel.otherPhotoTime = promotion_photo_other.dataItem.getPhotoTime();

                    // The record fields are already changed in memory, but with fewer than three
                    // photos nothing is saved or uploaded. For example, store and bar alone give
                    // 2, and only the toast appears, posted to the UI thread.
                    if(getPhotoNum()<3){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppInfo.showToast(PromotionDetailActivity.this, "照片数量最少为3张");
                            }
                        });
                    }else {
                        // Saved before any request or upload starts, so the stored record holds
                        // this edit whatever happens afterwards.
                        promotionBaseModel.save();
                        // FAILED first asks the server to set the promotion's status to -1 and
                        // closes only when that request succeeds. Every other type shows the toast
                        // and closes at once.
                        if (detailType == PromotionDetailType.FAILED){
                            ApiJsonRequest request = RequestFactory.creatModifyPromoteStatus(Integer.valueOf(promotionId),-1);
                            request.setListener(new ApiRequest.ApiRequestListener<JSONObject>() {
                                @Override
                                public void onRequestSuccess(JSONObject response) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Hands the id to PromotionInfoActivity both as its
                                            // static deleteId and as arg1 of a message to its
                                            // handler, and then posts promoteDetail on the event
                                            // bus.
                                            PromotionInfoActivity.deleteId = Integer.valueOf(promotionId);
                                            // promoteDetail.id is set from promotionId so that the
                                            // message and the posted event carry the same id.
                                            promoteDetail.id=Integer.valueOf(promotionId);
                                            Message message = new Message();
                                            message.arg1 = promoteDetail.id;
                                            PromotionInfoActivity.sHandler.sendMessage(message);
                                            CustomerAppProxy.getProxy().getEventBus().post(promoteDetail);
                                            ViewUtils.showOnlyMessageToast(PromotionDetailActivity.this, "保存成功");
                                            finish();
                                        }
                                    });
                                }

                                @Override
                                public void onRequestError(EDJError error) {

                                }
                            });
                            CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);
                        }else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ViewUtils.showOnlyMessageToast(PromotionDetailActivity.this, "保存成功");
                                    finish();
                                }
                            });

                        }
                        // This runs on the background thread right after the close is posted or
                        // the request is queued, without waiting for either, and upload starts
                        // only if the model passes isSuitUpload.
                        if(PromotionBaseModel.isSuitUpload(promotionBaseModel)){
                            UploadImageManager manager = UploadImageManager.getInstance();
                            if(isUpload){
                                // The listener saves the model after either outcome, so it is
                                // written back to the database whether the upload succeeds or
                                // fails.
                                manager.setManagerListener(new UploadImageManager.UploadManagerListener() {
                                    @Override
                                    public void uploadSuccessed(PromotionBaseModel model) {
                                        model.save();
                                    }

                                    @Override
                                    public void uploadFailed(PromotionBaseModel model) {
                                        model.save();
                                    }
                                });
                                manager.uploadModel(promotionBaseModel);
                            }else {
                                manager.addModel(promotionBaseModel);
                            }
                        }
                    }
                }
            }).start();

    }

    @Override
    public void onStop() {
        super.onStop();
        CustomerAppProxy.getProxy().getEventBus().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here pairs with unregistering in onStop, so each start adds this screen to
        // the bus once and each stop removes it.
        CustomerAppProxy.getProxy().getEventBus().register(this);
    }

    @Override
    //相机照相和相册的回调
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // 相册选择图片
        if (requestCode == REQUEST_PIC && resultCode == RESULT_OK) {
            // A null intent from the album is ignored.
            if (data != null) {
                    // A picture whose file the provider does not name is left out.
                    String picturePath = ImageUtils.getPicturePath(getContentResolver(), data.getData());
                    if (picturePath != null) {
                        updatePhotoViewAfterSelect(picturePath);
                    }
            }
            // 从相机拍摄照片
        } else if (requestCode == REQUEST_PHOTO_CAMERA_TAKE && resultCode == RESULT_OK) {
            // The camera writes straight into file, so success is judged by the file existing
            // rather than by the returned intent; a cancelled shot gives no RESULT_OK and is
            // ignored.
            if (file != null && file.exists()) {
                Logger.d("PHOTO", "take photo success " + file);
                // The absolute path goes into the tapped slot.
                mOnclickedView.setPhotoInfo(file.getAbsolutePath());
                // Scanning adds the new picture to the device's media store; no completion
                // callback is needed.
                MediaScannerConnection.scanFile(this, new String[] { file.getAbsolutePath() }, null, null);
            }
        }
    }

    private void startTakePhoto(){
        // The name is the current time in milliseconds plus ".jpg", which gives each shot its own
        // file.
        fileName = System.currentTimeMillis() + ".jpg";
        try {
            file = FileUtils.createPhotoFile(
                    Environment.getExternalStorageDirectory() + "/DCIM/Camera",
                    fileName);
        } catch (IOException e) {
            // Without a file of its own the camera is not started, so no earlier photo is
            // overwritten.
            e.printStackTrace();
            ViewUtils.showOnlyMessageToast(this, "无法保存照片，请检查存储卡");
            return;
        }
        // EXTRA_OUTPUT asks the camera app to write the full photo to this file URI, which is why
        // onActivityResult reads the file rather than the intent data.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intent, REQUEST_PHOTO_CAMERA_TAKE);
    }

    private void startSelectPhotoFromAlbum(){
        // Picks from the external image store; onActivityResult turns the returned content URI
        // into a file path.
        Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(picture, REQUEST_PIC);
    }

    public void updatePhotoViewAfterSelect(String path){
        // Relies on mSelectPhotoDialog having been set by gotoSelectPhoto, the dialog from which
        // the album pick starts.
        mSelectPhotoDialog.dismiss();
        // With no tapped slot the path is dropped.
        if(null!=mOnclickedView){
            mOnclickedView.setPhotoInfo(path);

        }
    }
}
