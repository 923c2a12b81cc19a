/*
 * Shows a promotion whose review failed. The header holds the failed status, the creation time,
 * the reason and the promotion number, and below it a CreatePromotionFragment in mode 3 shows the
 * promotion's contents. onCreate builds the views and the fragment, then requests the detail with
 * a progress dialog. bindPromotion fills the header and hands the result to the fragment, so it
 * needs promotion set and the views built. Tapping the header toggles the fragment's detail, and
 * the right toolbar button deletes through DeleteClickListener.
 */
package cn.obbetor.market.promotion.ui.activity.promotion.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.core.net.ApiRequest;
import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.api.CompeteApi;
import cn.obbetor.market.promotion.model.FailedPromotionHelper;
import cn.obbetor.market.promotion.model.entity.PromotionDetail;
import cn.obbetor.market.promotion.network.ApiClient;
import cn.obbetor.market.promotion.ui.activity.BaseActivity;
import cn.obbetor.market.promotion.ui.activity.promotion.create.CreatePromotionFragment;
import cn.obbetor.market.promotion.util.DateUtil;

/**
 * 推广失败明细
 */
public class PromotionFailedDetailActivity extends BaseActivity implements android.view.View.OnClickListener {

    private String promotionId;

    private String promotionName;

    private String promotionStatus;

    FailedPromotionHelper failedHelper;

    CreatePromotionFragment detailFragment;

    /**
     * Must be set from the detail response before bindPromotion runs. It is package-private, so
     * other code in this package can assign it.
     */
    PromotionDetail promotion;

    private TextView statusText;

    private TextView createTimeText;

    private TextView reasonText;

    private LinearLayout tileLayout;

    private TextView numberText;

    public static void open(Context context, String promotionId, String promotionName, String promotionStatus) {
        Intent intent = new Intent(context, PromotionFailedDetailActivity.class);
        intent.putExtra("promotionId", promotionId);
        intent.putExtra("promotionName", promotionName);
        intent.putExtra("promotionStatus", promotionStatus);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (failedHelper == null) {
            failedHelper = new FailedPromotionHelper();
        }

        promotionId = getIntent().getStringExtra("promotionId");
        promotionName = getIntent().getStringExtra("promotionName");
        promotionStatus = getIntent().getStringExtra("promotionStatus");

        setContentLayout(R.layout.activity_failed_detail);

        // The views and the fragment exist before the request is sent, so a response can be bound
        // to them.
        initViews();

        // 获取推广活动详细信息
        loadPromotion(promotionId);
    }

    private void initViews() {

        this.setLeftButtonBackground(R.drawable.tool_bar_back_icon);
        this.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PromotionFailedDetailActivity.this.finish();

            }

        });
        this.setTitle(promotionName);

        tileLayout = (LinearLayout) this.findViewById(R.id.promotion_failed_tile);
        statusText = (TextView) this.findViewById(R.id.tv_failed_status);
        createTimeText = (TextView) this.findViewById(R.id.failed_creat_time);
        reasonText = (TextView) this.findViewById(R.id.tv_failed_reason);
        numberText = (TextView) this.findViewById(R.id.failed_promotion_number);
        // The status line is fixed to the failed text rather than taken from the server.
        statusText.setText(String.format(getString(R.string.now_status_info), "审核未通过"));
        tileLayout.setOnClickListener(this);

        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        detailFragment = new CreatePromotionFragment();
        detailFragment.setMode(3);
        t.replace(R.id.failed_create_promotionview, detailFragment);
        t.commit();

        setButtonTexts("", "删除");
        this.rightButton.setOnClickListener(new DeleteClickListener(this));

    }

    final void bindPromotion() {
        // createTime must be convertible by Long.valueOf. The label here is built from literal
        // text, unlike the string resources used for the other fields.
        createTimeText.setText("创建时间：" + DateUtil.format(Long.valueOf(promotion.createTime)));
        // When the detail has no status, the reason falls back to the status text passed from the
        // list. It is written back into promotion, so the fragment sees it too.
        if (TextUtils.isEmpty(promotion.status)) {
            promotion.status = this.promotionStatus;
        }
        reasonText.setText(String.format(getString(R.string.failed_reason), promotion.status));
        numberText.setText("推广号：" + promotion.promotionNumber);

        // The fragment receives the promotion last, after its status may have been filled from the
        // intent.
        detailFragment.setPromotion(promotion);
    }

    private void loadPromotion(String promoteId) {
        showProgress("获取数据中。。。", false, false);
        // promotionId must be a decimal integer string, or Integer.valueOf throws before the
        // request is queued.
        ApiRequest<PromotionDetail> apiRequest = CompeteApi.getPromotionDetail(Integer
                .valueOf(promoteId));
        apiRequest.setCallback(new FailedDetailCallback(PromotionFailedDetailActivity.this));
        ApiClient.getInstance().getRequestQueue().add(apiRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.promotion_failed_tile:
                if (detailFragment != null) {
                    // Only header clicks reach here; with a null fragment the tap does nothing.
                    detailFragment.toggleDetail();
                }
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes only when the fragment allows. Every key returns true, so no key gets the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && (detailFragment == null || detailFragment.canExit())) {
            finish();
        }
        return true;
    }
}
