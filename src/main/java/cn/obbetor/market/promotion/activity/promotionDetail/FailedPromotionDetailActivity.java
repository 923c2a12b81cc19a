/*
 * Shows the details of a rejected promotion and lets the user delete it. onCreate reads the id,
 * name and status extras, builds the views and an embedded CreatePromotionFragment, then requests
 * the promotion detail by id. When the detail arrives, its coordinates go to the fragment and
 * updateView fills the text fields and the fragment on the main thread. The right button asks for
 * confirmation and then sends a status change of -1 for the loaded id. When that succeeds, the
 * screen closes, posts the detail on the event bus and stores the id in
 * PromotionInfoActivity.deleteId so the list can drop the entry.
 */
package cn.obbetor.market.promotion.activity.promotionDetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.obbetor.android.common.network.ApiJsonRequest;
import cn.obbetor.android.common.network.ApiObjectRequest;
import cn.obbetor.android.common.network.ApiRequest;
import cn.obbetor.android.common.network.EDJError;
import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.activity.createPromotion.CreatePromotionFragment;
import cn.obbetor.market.promotion.activity.promotionInfo.PromotionInfoActivity;
import cn.obbetor.market.promotion.app.CustomerAppProxy;
import cn.obbetor.market.promotion.base.BaseActivity;
import cn.obbetor.market.promotion.location.Address;
import cn.obbetor.market.promotion.network.api.PromoteDetail;
import cn.obbetor.market.promotion.network.api.RequestFactory;
import cn.obbetor.market.promotion.utils.TimeUtil;
import cn.obbetor.market.promotion.utils.ViewUtils;
import cn.obbetor.market.promotion.view.SelectDialog;

import org.json.JSONObject;

public class FailedPromotionDetailActivity extends BaseActivity implements View.OnClickListener {
    private PromoteDetail promoteDetail;
    private String promotionId;
    private String promotionName;

    private Address mAddress;

    private TextView promotion_number;
    private TextView tv_creat_time;

    private CreatePromotionFragment createPromotionFragment;

    private String promoteStatus;

    private TextView tv_now_status;

    private TextView tv_failed_reason;

    /**
     * Starts this screen; the three extra keys must match the ones onCreate reads back.
     */
    public static void starFailedPromotionDetail(Context context, String promotionId,
            String promotionName, String promotionStatus) {
        Intent intent = new Intent(context, FailedPromotionDetailActivity.class);
        intent.putExtra("promotionId", promotionId);
        intent.putExtra("promotionName", promotionName);
        intent.putExtra("promotionStatus", promotionStatus);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mAddress is created once and handed to the fragment only after the detail has loaded.
        if (mAddress == null) {
            mAddress = new Address();
        }
        promotionId = getIntent().getStringExtra("promotionId");
        promotionName = getIntent().getStringExtra("promotionName");
        promoteStatus = getIntent().getStringExtra("promotionStatus");
        // The layout must be set before initView looks up views. getPromoteInfo runs last because
        // its success callback uses the fragment and the text views that initView creates.
        setView(R.layout.activity_failed_detail);

        initView();
        getPromoteInfo(promotionId);
    }

    private void initView() {

        setTopTopic(promotionName);

        tv_now_status = (TextView) findViewById(R.id.tv_failed_status);
        tv_creat_time = (TextView) findViewById(R.id.failed_creat_time);

        tv_failed_reason = (TextView) findViewById(R.id.tv_failed_reason);

        promotion_number = (TextView) findViewById(R.id.failed_promotion_number);

        // The status line always shows this fixed text and ignores the promotionStatus extra,
        // which is used only as a fallback reason in updateView.
        tv_now_status.setText(String.format(getString(R.string.now_status_info), "审核未通过"));

        FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
        createPromotionFragment = new CreatePromotionFragment();
        // The fragment is created with view type 3 and stays empty until updateView calls
        // showViewWithData.
        createPromotionFragment.setCreateViewType(3);
        t.replace(R.id.failed_create_promotionview, createPromotionFragment);
        t.commit();

        // Only the right button gets a label; its click opens a confirmation dialog instead of
        // deleting at once.
        setBtnText("", "删除");

        btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final SelectDialog dialog = new SelectDialog(FailedPromotionDetailActivity.this);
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
                            // promoteDetail is only assigned by the detail request; until it has
                            // succeeded there is nothing to delete.
                            if (promoteDetail == null) {
                                dialog.dismiss();
                                return;
                            }
                            ApiJsonRequest request = RequestFactory
                                    .creatModifyPromoteStatus(promoteDetail.id, -1);
                            request.setListener(new ApiRequest.ApiRequestListener<JSONObject>() {
                                @Override
                                public void onRequestSuccess(JSONObject response) {
                                    // The success callback moves to the main thread to show the
                                    // toast, finish the screen and notify the list. Posting the
                                    // detail reaches PromotionInfoActivity.onDelete only while
                                    // that screen is registered on the bus, so deleteId is also
                                    // set for its onResume.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ViewUtils.showOnlyMessageToast(FailedPromotionDetailActivity.this, "删除成功");
                                            FailedPromotionDetailActivity.this.finish();
                                            CustomerAppProxy.getProxy().getEventBus().post(promoteDetail);
                                            PromotionInfoActivity.deleteId = promoteDetail.id;
                                        }
                                    });
                                }

                                @Override
                                public void onRequestError(EDJError error) {
                                    // Failure only shows the error text; the screen stays open and
                                    // the record stays in place.
                                    ViewUtils.showOnlyMessageToast(FailedPromotionDetailActivity.this,
                                            ViewUtils.getErrorMessage(error));
                                }
                            });
                            CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);
                            // The dialog closes right after the request is queued, without waiting
                            // for the response.
                            dialog.dismiss();
                        }
                    });
                }
            });

    }

    private void updateView() {
        // promoteDetail.time is passed through Long.valueOf, so it must be a decimal number of the
        // kind TimeUtil.parserTimeYMDHM accepts; anything else throws NumberFormatException.
        tv_creat_time.setText("创建时间：" + TimeUtil.parserTimeYMDHM(Long.valueOf(promoteDetail.time)));
        // If the server gives no reason, the status extra is written into promoteDetail.msg, so
        // both the reason line and the fragment see that value.
        if (TextUtils.isEmpty(promoteDetail.msg)) {
            promoteDetail.msg = promoteStatus;
        }
        tv_failed_reason.setText(String.format(getString(R.string.failed_reason), promoteDetail.msg));
        promotion_number.setText("推广号：" + promoteDetail.id + "");
        createPromotionFragment.showViewWithData(promoteDetail);
    }

    private void getPromoteInfo(String shopId) {

        showLoadingDialog("获取数据中。。。", false, false);
        // Integer.valueOf requires the promotionId extra to be a decimal integer string; null or
        // non-numeric text throws NumberFormatException before any request is sent.
        ApiObjectRequest<PromoteDetail> request = RequestFactory.creatGetPromoteDetail(Integer
                .valueOf(shopId));
        request.setListener(new ApiRequest.ApiRequestListener<PromoteDetail>() {
            @Override
            public void onRequestSuccess(PromoteDetail response) {
                // The fields and the fragment's id and address are set directly in the callback;
                // only the view updates are moved to the main thread.
                promoteDetail = response;
                createPromotionFragment.setCreatId(promoteDetail.id);
                // Latitude and longitude are exchanged in place, so mAddress, the fragment and
                // later readers of promoteDetail all get the swapped pair.
                double temp = promoteDetail.lat;
                promoteDetail.lat = promoteDetail.lng;
                promoteDetail.lng = temp;
                mAddress.setLat(promoteDetail.lat);
                mAddress.setLng(promoteDetail.lng);
                Log.e("failget", "failget  lat:lng" + promoteDetail.type);
                createPromotionFragment.setLocateAddress(mAddress);

                FailedPromotionDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingDialog();
                        updateView();
                    }
                });

            }

            @Override
            public void onRequestError(EDJError error) {
                // On error the loading dialog is hidden and the reason shown, and the fields keep
                // their layout defaults.
                hideLoadingDialog();
                ViewUtils.showOnlyMessageToast(FailedPromotionDetailActivity.this,
                        ViewUtils.getErrorMessage(error));
            }
        });

        CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);
    }

    @Override
    public void onClick(View v) {

    }
}
