/*
 * Read-only detail screen for one promotion, opened through open with an id, a numeric status, a
 * name and a status text. onCreate hides the scroll view and turns the number into a
 * PromotionDetailStatus. Only for waiting-review or success does it request the detail from the
 * server, with a progress dialog. initViews reveals the content, binds the five photo views from
 * the promotion field and sets the status line, the title color and the promotion number, so
 * promotion must be set before it runs. Tapping a shown photo labels it and opens a reused
 * PhotoPopup.
 */
package cn.obbetor.market.promotion.ui.activity.promotion.detail;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.obbetor.android.core.net.ApiRequest;
import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.api.CompeteApi;
import cn.obbetor.market.promotion.app.AppContext;
import cn.obbetor.market.promotion.model.entity.PromotionDetail;
import cn.obbetor.market.promotion.network.ApiClient;
import cn.obbetor.market.promotion.ui.activity.BaseActivity;
import cn.obbetor.market.promotion.ui.view.EDJPhotoView;
import cn.obbetor.market.promotion.ui.view.PhotoPopup;
import cn.obbetor.market.promotion.util.DateUtil;

/**
 * 门点推广统计明细
 */
public class PromotionDetailActivity extends BaseActivity implements android.view.View.OnClickListener {

    /**
     * parseStatus produces only the first three values; FAILED is never produced by it.
     */
    public enum PromotionDetailStatus {
        UNUPLOAD, // 未上传
        WAITINGREVIEW, // 待审核
        SUCCESS, // 审核成功
        FAILED, // 审核失败
    }

    private String promotionId;

    private String promotionName;

    /**
     * Status text from the list screen, used when the fetched detail carries none.
     */
    private String promotionStatus;

    /**
     * Decides whether a fetch happens, which branch initViews takes and whether tapping a photo
     * opens the popup.
     */
    private PromotionDetailStatus status;

    private EDJPhotoView storePhoto;

    private EDJPhotoView barPhoto;

    private EDJPhotoView tablePhoto;

    private EDJPhotoView ktPhoto;

    private EDJPhotoView otherPhoto;

    private TextView statusText;

    private TextView createTimeText;

    private LinearLayout tileLayout;

    private TextView numberText;

    private ScrollView scrollView;

    /**
     * Must be filled with the server response before initViews runs. It is package-private, so
     * other code in this package can assign it.
     */
    PromotionDetail promotion;

    /**
     * Created on the first photo tap and reused after that.
     */
    private PhotoPopup photoPopup;

    public static void open(Context context, String promotionId, int status, String promotionName, String promotionStatus) {

        Intent intent = new Intent(context, PromotionDetailActivity.class);
        // The status goes under detailtype. onCreate reads it with a default of 0, which
        // parseStatus maps to UNUPLOAD.
        intent.putExtra("detailtype", status);
        intent.putExtra("promotionId", promotionId);
        intent.putExtra("promotionName", promotionName);
        intent.putExtra("promotionStatus", promotionStatus);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.promotion_detail);

        scrollView = (ScrollView) this.findViewById(R.id.sv_promote_detail);
        // Hidden until initViews has data, so an unuploaded promotion, which is never fetched,
        // shows only the title bar.
        scrollView.setVisibility(View.GONE);

        status = parseStatus(getIntent().getIntExtra("detailtype", 0));
        promotionId = getIntent().getStringExtra("promotionId");
        promotionName = getIntent().getStringExtra("promotionName");
        promotionStatus = getIntent().getStringExtra("promotionStatus");

        setLeftButtonBackground(R.drawable.tool_bar_back_icon);
        leftButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                PromotionDetailActivity.this.finish();
            }
        });
        setTitle(promotionName);

        loadDetailIfNeeded();

    }

    @Override
    public void onStart() {
        super.onStart();
        AppContext.eventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppContext.eventBus.unregister(this);
    }

    private PromotionDetailStatus parseStatus(int status) {

        PromotionDetailStatus result = null;

        // Example: 1 gives WAITINGREVIEW and 2 gives SUCCESS; 0, 3 or any other value gives
        // UNUPLOAD.
        switch (status) {
            case 0:// 未上传
                result = PromotionDetailStatus.UNUPLOAD;
                break;
            case 1:// 待审核
                result = PromotionDetailStatus.WAITINGREVIEW;
                break;
            case 2:// 提交成功
                result = PromotionDetailStatus.SUCCESS;
                break;
            default:
                result = PromotionDetailStatus.UNUPLOAD;
                break;
        }

        return result;

    }

    private void loadDetailIfNeeded() {

        switch (status) {
            case WAITINGREVIEW:
                // promotionId must be a decimal integer string, or Integer.valueOf throws; the
                // same holds for SUCCESS.
                fetchDetail(Integer.valueOf(promotionId));
                break;
            case SUCCESS:
                fetchDetail(Integer.valueOf(promotionId));
                break;

            // UNUPLOAD and FAILED send no request and show no progress dialog.
            default:
                break;
        }
    }

    private void fetchDetail(int promoteId) {
        // A non-cancelable progress dialog; DetailCallback, bound to this activity, receives the
        // response.
        showProgress("获取数据中。。。", false, false);
        ApiRequest<PromotionDetail> apiRequest = CompeteApi.getPromotionDetail(promoteId);
        apiRequest.setCallback(new DetailCallback(PromotionDetailActivity.this));
        ApiClient.getInstance().getRequestQueue().add(apiRequest);
    }

    final void initViews() {
        // Reveals the content hidden in onCreate. Each call repeats every findViewById and binds
        // again.
        scrollView.setVisibility(View.VISIBLE);
        storePhoto = (EDJPhotoView) this.findViewById(R.id.promotion_photo_store);
        storePhoto.setOnClickListener(this);
        barPhoto = (EDJPhotoView) this.findViewById(R.id.promotion_photo_bar);
        barPhoto.setOnClickListener(this);
        tablePhoto = (EDJPhotoView) this.findViewById(R.id.promotion_photo_table);
        tablePhoto.setOnClickListener(this);
        ktPhoto = (EDJPhotoView) this.findViewById(R.id.promotion_photo_kt);
        ktPhoto.setOnClickListener(this);
        otherPhoto = (EDJPhotoView) this.findViewById(R.id.promotion_photo_other);
        otherPhoto.setOnClickListener(this);

        tileLayout = (LinearLayout) this.findViewById(R.id.promotion_detail_tile);
        statusText = (TextView) this.findViewById(R.id.tv_now_status);
        createTimeText = (TextView) this.findViewById(R.id.tv_creat_time);
        numberText = (TextView) this.findViewById(R.id.promotion_number);

        switch (status) {
            case WAITINGREVIEW:
                // Without a loaded promotion, only the views are looked up, and the texts and
                // photos keep their layout defaults.
                if (promotion != null) {

                    // 状态为空时使用列表传入的状态
                    if (TextUtils.isEmpty(promotion.status)) {
                        // Because the status is written back into the detail object, later reads
                        // of promotion.status also see the list's text.
                        promotion.status = promotionStatus;
                    }

                    bindDetail();
                    statusText.setText(String.format(getResources().getString(R.string.now_status_info), this.promotion.status));
                    numberText.setText(String.format(getString(R.string.promote_num), Integer.valueOf(promotion.promotionNumber)));
                }

                break;
            case SUCCESS:
                if (promotion != null) {
                    bindDetail();
                    statusText.setText(String.format(getResources().getString(R.string.now_status_info), "审核通过"));
                    numberText.setText(String.format(getString(R.string.promote_num), Integer.valueOf(promotion.promotionNumber)));

                }
                // The green title color is applied for SUCCESS even when promotion is null, unlike
                // the texts above.
                tileLayout.setBackgroundColor(getResources().getColor(R.color.green));
                break;

            default:
                break;
        }

    }

    private void bindDetail() {
        updatePhotoVisibility(promotion);
        // createTime must be convertible by Long.valueOf before DateUtil formats it.
        String temp = DateUtil.format(Long.valueOf(promotion.createTime));
        String time = getString(R.string.creat_time);
        createTimeText.setText(String.format(time, temp));

        // Each of the five photo views takes its type, id, url, location, label and time from the
        // matching promotion fields.
        storePhoto.photoInfo.setPhotoType(promotion.storePhotoType);
        barPhoto.photoInfo.setPhotoType(promotion.barPhotoType);
        tablePhoto.photoInfo.setPhotoType(promotion.tablePhotoType);
        otherPhoto.photoInfo.setPhotoType(promotion.otherPhotoType);
        ktPhoto.photoInfo.setPhotoType(promotion.ktPhotoType);
        storePhoto.photoInfo.setPhotoId(promotion.storePhotoId);
        storePhoto.photoInfo.setPhotoUrl(promotion.storePhotoUrl);
        tablePhoto.photoInfo.setPhotoId(promotion.tablePhotoId);
        tablePhoto.photoInfo.setPhotoUrl(promotion.tablePhotoUrl);
        barPhoto.photoInfo.setPhotoId(promotion.barPhotoId);
        barPhoto.photoInfo.setPhotoUrl(promotion.barPhotoUrl);
        ktPhoto.photoInfo.setPhotoId(promotion.ktPhotoId);
        ktPhoto.photoInfo.setPhotoUrl(promotion.ktPhotoUrl);
        otherPhoto.photoInfo.setPhotoId(promotion.otherPhotoId);
        otherPhoto.photoInfo.setPhotoUrl(promotion.otherPhotoUrl);
        storePhoto.photoInfo.setLocation(promotion.storeLocation);
        tablePhoto.photoInfo.setLocation(promotion.tableLocation);
        barPhoto.photoInfo.setLocation(promotion.barLocation);
        ktPhoto.photoInfo.setLocation(promotion.ktLocation);
        otherPhoto.photoInfo.setLocation(promotion.otherLocation);
        storePhoto.photoInfo.setLabel(promotion.storeLabel);
        tablePhoto.photoInfo.setLabel(promotion.tableLabel);
        barPhoto.photoInfo.setLabel(promotion.barLabel);
        ktPhoto.photoInfo.setLabel(promotion.ktLabel);
        otherPhoto.photoInfo.setLabel(promotion.otherLabel);
        storePhoto.photoInfo.setPhotoTime(promotion.storePhotoTime);
        tablePhoto.photoInfo.setPhotoTime(promotion.tablePhotoTime);
        barPhoto.photoInfo.setPhotoTime(promotion.barPhotoTime);
        ktPhoto.photoInfo.setPhotoTime(promotion.ktPhotoTime);
        otherPhoto.photoInfo.setPhotoTime(promotion.otherPhotoTime);

        // Refreshing comes last, so each view draws with all of its photoInfo fields already set.
        storePhoto.refreshPhoto();
        tablePhoto.refreshPhoto();
        barPhoto.refreshPhoto();
        ktPhoto.refreshPhoto();
        otherPhoto.refreshPhoto();
    }

    private void updatePhotoVisibility(PromotionDetail bean) {

        // A photo with an empty or null url is hidden, so it also cannot be tapped.
        storePhoto.setVisibility(TextUtils.isEmpty(bean.storePhotoUrl) ? View.GONE : View.VISIBLE);
        barPhoto.setVisibility(TextUtils.isEmpty(bean.barPhotoUrl) ? View.GONE : View.VISIBLE);
        tablePhoto.setVisibility(TextUtils.isEmpty(bean.tablePhotoUrl) ? View.GONE : View.VISIBLE);
        ktPhoto.setVisibility(TextUtils.isEmpty(bean.ktPhotoUrl) ? View.GONE : View.VISIBLE);
        otherPhoto.setVisibility(TextUtils.isEmpty(bean.otherPhotoUrl) ? View.GONE : View.VISIBLE);

    }

    private void openPhotoPicker(EDJPhotoView photoview) {

        // onClick calls this only for WAITINGREVIEW and SUCCESS, so the value passed to the popup
        // is 2 on every path shown; 1 is the default for any other status.
        int promotionTye = 1;

        switch (status) {
            case WAITINGREVIEW:
                promotionTye = 2;
                break;
            case SUCCESS:
                promotionTye = 2;
                break;
            default:
                break;
        }
        if (photoPopup == null) {
            photoPopup = new PhotoPopup(this);
        }
        // The popup takes time, location and url from the tapped view's photoInfo, as bindDetail
        // filled it.
        photoPopup.setPhoto(photoview.photoInfo.getPhotoTime(), photoview.photoInfo.getLocation(), photoview.photoInfo.getPhotoUrl(), promotionTye);
        photoPopup.show(null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.promotion_photo_store:// 店门
            case R.id.promotion_photo_bar:
            case R.id.promotion_photo_table:
            case R.id.promotion_photo_kt:
            case R.id.promotion_photo_other:

                // The cast holds because only the five photo ids reach this branch, and initViews
                // looked each of them up as an EDJPhotoView.
                EDJPhotoView photoview = (EDJPhotoView) v;
                switch (v.getId()) {
                    case R.id.promotion_photo_store:
                        // The label set here replaces the one bindDetail copied from the
                        // promotion.
                        photoview.photoInfo.setLabel(getString(R.string.photo_store));
                        break;
                    case R.id.promotion_photo_bar:
                        photoview.photoInfo.setLabel(getString(R.string.photo_bar));
                        break;
                    case R.id.promotion_photo_table:
                        photoview.photoInfo.setLabel(getString(R.string.photo_table));
                        break;
                    case R.id.promotion_photo_kt:
                        photoview.photoInfo.setLabel(getString(R.string.photo_kt));
                        break;
                    case R.id.promotion_photo_other:
                        photoview.photoInfo.setLabel(getString(R.string.photo_others));
                        break;
                }
                // For UNUPLOAD or FAILED, the tap only changes the label and opens nothing.
                if (this.status == PromotionDetailStatus.WAITINGREVIEW || this.status == PromotionDetailStatus.SUCCESS) {
                    // 已经上传成功状态
                    this.openPhotoPicker(photoview);
                }

                break;
        }
    }

}
