/*
 * Shows one shop's compete-callback detail inside a CompeteCallbackDetailActivity, which every
 * cast of context assumes; any other host throws ClassCastException. loadDetail shows the
 * activity's progress dialog, queues a shop-detail request on the shared ApiClient queue and
 * passes this view to the ShopDetailCallback. showDetail stores the detail, fills the shop texts,
 * images and item list, and dismisses the progress dialog. The mode field, set beforehand with
 * setMode, decides whether the commit bar appears or the photo data goes to the activity.
 */
package cn.obbetor.market.promotion.ui.activity.compete.callback;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.obbetor.android.http.request.ShopDetailRequest;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.model.compete.CompeteDetailInfo;
import cn.obbetor.market.promotion.util.ActivityHelper;
import cn.obbetor.market.promotion.util.DateUtil;
import cn.obbetor.market.promotion.util.ImageLoader;
import cn.obbetor.market.promotion.ui.adapter.ShopItemAdapter;
import cn.obbetor.market.promotion.data.CompeteApi;
import cn.obbetor.market.promotion.common.ApiClient;

/**
 * The annotation names the layout that ViewMapUtil.map inflates in initLayout.
 */
@ViewMapping(R.layout.layout_compete_callback_infoview)
public class CompeteCallbackInfoView extends RelativeLayout {

    public CompeteCallbackInfoView(Context context) {
        super(context);
        this.context = context;
        initLayout();
    }

    public CompeteCallbackInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLayout();
    }

    private void initLayout() {
        addView(ViewMapUtil.map(this, LayoutInflater.from(context), null));
        // Runs on construction, so any progress dialog the host activity still shows is closed
        // once this view is built.
        ActivityHelper.dismissProgress((CompeteCallbackDetailActivity) context);

    }

    /**
     * Read only by showDetail, so it must be set before the detail arrives. 0 or 1 shows the
     * commit bar, 2 or 3 passes photo data to the activity, and any other value does neither.
     */
    public void setMode(int mode) {
        this.mode = mode;

    }

    public void loadDetail(String id) {
        //load detail
        ((CompeteCallbackDetailActivity) context).showProgress("获取数据中。。。", false, false);
        ShopDetailRequest<CompeteDetailInfo> request = CompeteApi.getShopDetail(id);
        request.setCallback(new ShopDetailCallback(this));
        ApiClient.getInstance().getRequestQueue().add(request);
    }

    /**
     * The request goes out only while no detail has been shown, because detail is assigned only in
     * showDetail; for example, loadDetailById(42) sends id "42" once and does nothing after that.
     */
    public void loadDetailById(int id) {
        if (detail == null) {
            loadDetail("" + id);
        }

    }

    public void showDetail(CompeteDetailInfo detail) {
        this.detail = detail;

        ((TextView) findViewById(R.id.tv_shop_name)).setText(detail.shopName);
        ((TextView) findViewById(R.id.tv_dispatch_time)).setText(detail.dispatchTime > 0 ? DateUtil.formatDate(detail.dispatchTime) : "");
        // Text is set only when the value is non-empty, so a later showDetail with an empty
        // person, picture or address leaves the previous value on screen.
        if (!TextUtils.isEmpty(detail.dispatchPerson)) {
            ((TextView) findViewById(R.id.tv_dispatch_person)).setText(String.format(context.getString(R.string.compete_dispatch_person), detail.dispatchPerson));
        }

        if (!TextUtils.isEmpty(detail.shopPicUrl)) {
            ImageLoader.display(context, (ImageView) findViewById(R.id.iv_shop_pic), detail.shopPicUrl);
        }
        if (!TextUtils.isEmpty(detail.shopAddress)) {
            ((TextView) findViewById(R.id.tv_shop_address)).setText(detail.shopAddress);
        }
        if (detail.items != null) {

            ListView lvItem = (ListView) findViewById(R.id.lv_shop_item);
            ShopItemAdapter adapter = (ShopItemAdapter) lvItem.getAdapter();
            // The adapter is created on the first call and reused afterwards, so a repeated
            // showDetail only swaps the items and refreshes the list.
            if (adapter == null) {
                adapter = new ShopItemAdapter(context);
                lvItem.setAdapter(adapter);
            }
            adapter.setItems(detail.items);
            adapter.notifyDataSetChanged();

        }

        RelativeLayout itemPicRL = (RelativeLayout) findViewById(R.id.rl_item_icon);
        ImageView itemPic = (ImageView) findViewById(R.id.iv_item_pic);
        TextView itemNoicon = (TextView) findViewById(R.id.tv_item_noicon);
        // With an item picture URL the icon frame is shown and the placeholder text hidden;
        // without one it is the other way round.
        if (!TextUtils.isEmpty(detail.itemPicUrl)) {//detail has pic
            itemPicRL.setVisibility(View.VISIBLE);
            itemNoicon.setVisibility(View.GONE);
            ImageLoader.display(context, itemPic, detail.itemPicUrl);
        } else {//detail hasn't pic
            itemPicRL.setVisibility(View.GONE);
            itemNoicon.setVisibility(View.VISIBLE);
        }

        // An empty comment is shown as "无" so the field is never blank.
        if (!TextUtils.isEmpty(detail.comment)) {//comment
            ((TextView) findViewById(R.id.tv_shop_comment)).setText(detail.comment);
        } else {
            ((TextView) findViewById(R.id.tv_shop_comment)).setText("无");
        }

        if (mode == 0 || 1 == mode) {

            ((LinearLayout) findViewById(R.id.ll_commit)).setVisibility(View.VISIBLE);

            ((Button) findViewById(R.id.btn_commit)).setOnClickListener(new CommitClickListener(this));

        } else {
            ((LinearLayout) findViewById(R.id.ll_commit)).setVisibility(View.GONE);

        }


        if (2 == mode || 3 == mode) {

            ((CompeteCallbackDetailActivity) context).setPhotoData(detail.photoDetail == null ? null : detail.photoDetail);
        }
        ((ScrollView) findViewById(R.id.view_scrollview)).smoothScrollTo(0, 0);
        // The progress dialog shown by loadDetail is closed here, after all fields are filled.
        ActivityHelper.dismissProgress((CompeteCallbackDetailActivity) context);

        ((Button) findViewById(R.id.btn_commit)).requestFocus();

    }

    /**
     * 显示模式：0、1 可提交，2、3 显示照片数据
     **/
    private int mode = 0;
    Context context;
    private CompeteDetailInfo detail;

}
