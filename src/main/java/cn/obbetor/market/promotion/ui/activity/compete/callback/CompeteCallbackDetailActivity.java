/*
 * Shows the details of one competing-material record in a layout chosen by the status Intent
 * extra. Status 0 shows only the photo view and status 1 only the info view, each inside
 * singlePageContainer. Status 2 and 3 put both views in a ViewPager and show the tab toolbar. The
 * same two view instances move between the pager and the single-page container, so each move
 * detaches the view from its old parent first. updateUi recomputes the title, toolbar and layout,
 * and runs at the end of initViews, after onNewIntent and from reloadFromIntent. Back and the
 * top-left button go from the photo view back to the info view before finishing.
 */
package cn.obbetor.market.promotion.ui.activity.compete.callback;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.model.compete.CompeteDetail;
import cn.obbetor.market.promotion.model.compete.CompeteDetailInfo;
import cn.obbetor.market.promotion.ui.activity.BaseActivity;
import cn.obbetor.market.promotion.ui.view.CompeteTabItem;
import cn.obbetor.market.promotion.ui.view.ScrollerTabView;
import cn.obbetor.market.promotion.util.ActivityHelper;
import cn.obbetor.market.promotion.util.DensityUtil;

import java.util.ArrayList;

@ViewMapping(R.layout.layout_compete_callback_home)
public class CompeteCallbackDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 可滚动Tab
     */
    @ViewMapping(R.id.scroll_view)
    ScrollerTabView tabView;

    /**
     * 可滚动的容器
     */
    @ViewMapping(R.id.container)
    ViewPager pager;

    /**
     * The info tab starts checked, and both tabs share pageClickListener.
     */
    CompeteTabItem infoTab;
    CompeteTabItem photoTab;

    /**
     * 合并模式需要的两个子View.
     */
    CompeteCallbackInfoView infoView;
    /**
     * This instance moves between the pager and singlePageContainer depending on status, and also
     * between the two animations.
     */
    CompeteCallbackPhotoView photoView;

    /**
     * 单页模式下的容器.
     */
    @ViewMapping(R.id.ll_single_page)
    private LinearLayout singlePageContainer;

    /**
     * Tab工具栏, 仅在status为2、3时显示.
     */
    private LinearLayout toolbarLayout;

    /**
     * Defaults to 0 when the Intent carries no shopId.
     */
    private int shopId;
    /**
     * Values 0 to 3 select the title, toolbar visibility and layout. Any other value leaves all
     * three as they were.
     */
    int status;

    /* 通过Intent传递过来的对象 */
    private CompeteDetailInfo detailInfo;

    /**
     * The adapter reads its pages from here. Status 2 and 3 rebuild the list.
     */
    private ArrayList<View> pageViews = new ArrayList<View>();

    private View.OnClickListener pageClickListener = new DetailClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 所有的动态数据都是通过Intent传递的.
        readIntentExtras(this.getIntent());
        // The extras must be read before initViews, which passes shopId, status and detailInfo
        // into photoView.
        addMappedView();
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (photoView != null) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (photoView != null) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new Intent, which readIntentExtras then
        // reads.
        setIntent(intent);
        readIntentExtras(this.getIntent());
        // Only the title, toolbar and layout are recomputed. photoView keeps the shop id, merchant
        // name, status and photos it was given in initViews.
        updateUi();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This relies on photoView, which initViews sets during onCreate.
        photoView.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (photoView != null) {
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * 读取Intent中的动态参数，本Activity动态参数均通过Intent传递，无静态参数.
     */
    private void readIntentExtras(Intent intent) {
        // A missing status means 1, the single-page info layout. A missing detail object leaves
        // detailInfo null, which later code checks for.
        this.status = intent.getIntExtra("status", 1);
        this.shopId = intent.getIntExtra("shopId", 0);
        this.detailInfo = (CompeteDetailInfo) intent.getSerializableExtra("compete_detail_info");
    }

    private void initViews() {
        this.setButtonTexts("", "");
        this.setLeftButtonBackground(R.drawable.tool_bar_back_icon);
        leftButton.setOnClickListener(this);
        toolbarLayout = (LinearLayout) this.findViewById(R.id.ll_toolbar);

        LinearLayout containerView = (LinearLayout) this.findViewById(R.id.ll_item_container);
        infoTab = new CompeteTabItem(this, CompeteTabItem.TabPosition.LEFT, null, "竞品物料信息");
        infoTab.setChecked(true);
        infoTab.setOnClickListener(pageClickListener);
        photoTab = new CompeteTabItem(this, CompeteTabItem.TabPosition.MIDLE, null, "我上传的照片");
        photoTab.setOnClickListener(pageClickListener);
        containerView.addView(infoTab.getView(), CompeteTabItem.getLayoutParams());
        containerView.addView(photoTab.getView(), CompeteTabItem.getLayoutParams());

        tabView = (ScrollerTabView) this.findViewById(R.id.scroll_view);

        tabView.setIndicatorColors(this.getResources().getColor(R.color.blue_light), this.getResources().getColor(R.color.blue_light));
        tabView.setTabCount(2);
        tabView.setIndicatorOffset(DensityUtil.dpToPx(this.getApplicationContext(), 0.0F));

        infoView = new CompeteCallbackInfoView(this);
        photoView = new CompeteCallbackPhotoView(this);
        // 主动设置shopId到photoView上
        photoView.setShopId(shopId);
        // 名字,有传就用传的,没有就用默认.
        photoView.setMerchantName(detailInfo == null ? "测试 商户名称" : detailInfo.merchantName);
        // When no detailInfo was passed, photoView gets null photos.
        photoView.setStatus(this.status);
        photoView.setPhotos(detailInfo == null ? null : detailInfo.photos);

        // Initial pages are info at position 0 and photo at position 1. Status 2 and 3 rebuild the
        // list in the same order.
        pageViews.add(infoView);
        pageViews.add(photoView);

        pager.setAdapter(new DetailPagerAdapter());
        pager.setOnPageChangeListener(new DetailPageListener(this));

        // 封闭统一初始化的逻辑
        this.updateUi();
    }

    /**
     * 刷新控件.
     */
    private void updateUi() {
        // The order matters. For status 0, updateTitle sets compete_title_unrecovery, then
        // updateLayoutForStatus calls showPhotoView, which replaces it with
        // compete_title_unrecovery_changematter. Status 1 never calls showPhotoView, so its title
        // stays.
        updateTitle();
        updateToolbarVisibility();
        updateLayoutForStatus();
    }

    public void setDetailInfo(CompeteDetailInfo detailInfo) {
        this.detailInfo = detailInfo;
    }

    /**
     * 重新加载Intent参数.
     */
    public void reloadFromIntent(Intent intent) {
        // Does what onNewIntent does, except that it does not call setIntent.
        readIntentExtras(intent);
        updateUi();
    }

    /**
     * 显示商户信息
     */
    private void bindInfoView() {
        // The passed detail is shown first, then a load is started with shopId as a decimal
        // string. The default shopId of 0 passes the check and loads "0", while only a negative id
        // skips the load.
        infoView.setMode(this.status);
        if (this.detailInfo != null) {
            infoView.showDetail(this.detailInfo);
        }
        if (shopId >= 0) {
            infoView.loadDetail(shopId + "");
        }
    }

    /**
     * 隐藏信息
     */
    private void hideInfoView() {
        infoView.setVisibility(View.GONE);
    }

    /**
     * 显示图片
     */
    private void showPhotoView() {
        photoView.setVisibility(View.VISIBLE);
        // For status 0 and 1 this overrides the title that updateTitle set.
        if (status == 1 || status == 0) {
            this.setTitle(this.getString(R.string.compete_title_unrecovery_changematter));
        }
    }

    /**
     * 显示信息
     */
    private void showInfoView() {
        infoView.setVisibility(View.VISIBLE);
        // Loads by the numeric id. updateTitle then restores the status title that showPhotoView
        // may have replaced.
        infoView.loadDetailById(shopId);
        this.updateTitle();
    }

    /**
     * 绑定图片数据
     */
    public void setPhotoData(CompeteDetail detail) {
        photoView.bindDetail(detail);
    }

    private void hidePhotoView() {
        photoView.setVisibility(View.GONE);
    }

    /**
     * 不同的状态下，各视图集合如下.
     *
     * 0： 单页, 只有照片.
     * 1： 单页, 只有信息.
     * 2、3：ViewPager, 信息与照片.
     */
    private void updateLayoutForStatus() {
        switch (status) {
            case 0:
                // 背面隐藏,前面显示
                pager.setVisibility(View.GONE);

                // 重置单页容器,添加显示的View,单页显示格式,只有图片部分
                singlePageContainer.setVisibility(View.VISIBLE);
                singlePageContainer.removeAllViews();
                // Shown in the pager before, the view leaves it first.
                pager.removeView(photoView);
                // addView throws IllegalStateException for a view that still has a parent, which
                // is why the removal from the pager comes first.
                singlePageContainer.addView(photoView);

                // This runs after updateTitle, so status 0 ends with the changematter title.
                showPhotoView();
                hideInfoView();
                break;
            case 1:

                // 背面隐藏,前面显示
                pager.setVisibility(View.GONE);

                // 重置单页容器,添加显示的View,单页显示格式,只有信息部分
                singlePageContainer.setVisibility(View.VISIBLE);
                singlePageContainer.removeAllViews();
                // As in case 0, the view is detached from the pager before being added to the
                // single-page container.
                pager.removeView(infoView);
                singlePageContainer.addView(infoView);

                bindInfoView();
                hidePhotoView();
                break;

            case 2:
            case 3:
                // 正面显示图片,背面显示信息
                pager.setVisibility(View.VISIBLE);
                // 背面显示.
                singlePageContainer.setVisibility(View.GONE);
                // 清空数据.
                singlePageContainer.removeAllViews();
                // 页面显示信息与图片.
                infoView.setVisibility(View.VISIBLE);
                photoView.setVisibility(View.VISIBLE);
                // The pages are rebuilt in a fixed order of info then photo. notifyDataSetChanged
                // makes the pager ask the adapter for them again.
                pageViews.clear();

                // 两个页面全部加载.
                pageViews.add(infoView);
                pageViews.add(photoView);

                // 刷新ViewPager
                pager.getAdapter().notifyDataSetChanged();

                bindInfoView();
                showPhotoView();
                break;
            // Unknown status values leave both the pager and the single-page container as they
            // were.
            default:
                break;
        }
    }

    /**
     * 显示图片
     *
     */
    public void showPhotoPage() {
        // Hides the keyboard first, then slides the info view out while the photo view slides in.
        ActivityHelper.hideKeyboard(this);
        this.animateInfoOut();
        this.animatePhotoIn();
    }

    /**
     * 显示信息.
     */
    public void showInfoPage(String merchant_name) {
        // This is the reverse of showPhotoPage. The merchant_name argument is not read.
        ActivityHelper.hideKeyboard(this);
        this.animatePhotoOut();
        this.animateInfoIn();
    }

    private void animateInfoOut() {
        Animation slideOut = AnimationUtils.loadAnimation(CompeteCallbackDetailActivity.this, R.anim.push_top_out);
        // The end of this slide-out is handled in SlideOutListener.
        slideOut.setAnimationListener(new SlideOutListener(this));
        infoView.startAnimation(slideOut);
    }

    private void animatePhotoIn() {
        // Swaps the single-page container's child from the info view to the photo view before
        // animating.
        singlePageContainer.removeView(infoView);
        singlePageContainer.addView(photoView);
        showPhotoView();
        Animation slideIn = AnimationUtils.loadAnimation(CompeteCallbackDetailActivity.this, R.anim.push_bottom_in);
        photoView.startAnimation(slideIn);
    }

    private void animateInfoIn() {
        singlePageContainer.removeView(photoView);
        singlePageContainer.addView(infoView);
        showInfoView();
        Animation slideIn = AnimationUtils.loadAnimation(CompeteCallbackDetailActivity.this, R.anim.push_top_in);
        // The end of the slide-in is handled by SlideInListener. The slide-out of the photo view
        // below has no listener.
        slideIn.setAnimationListener(new SlideInListener(this));
        infoView.startAnimation(slideIn);
    }

    private void animatePhotoOut() {
        Animation slideOut = AnimationUtils.loadAnimation(CompeteCallbackDetailActivity.this, R.anim.push_bottom_out);
        photoView.startAnimation(slideOut);
    }

    /**
     * (1)、如果是scroll_view && 待上传、待回收 不显示tab (2)、如果是scroll_view && 待确认、已确认
     * 显示tab
     */
    private void updateToolbarVisibility() {
        // Status 0 and 1 hide the toolbar and 2 and 3 show it. Any other value leaves it as it
        // was.
        switch (status) {
            case 0:
                toolbarLayout.setVisibility(View.GONE);
                break;
            case 1:
                toolbarLayout.setVisibility(View.GONE);
                break;
            case 2:
            case 3:
                toolbarLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void updateTitle() {
        // Status 0 and 1 share the compete_title_unrecovery title.
        switch (status) {
            case 0:
                this.setTitle(this.getString(R.string.compete_title_unrecovery));
                break;
            case 1:
                this.setTitle(this.getString(R.string.compete_title_unrecovery));
                break;
            case 2:
                this.setTitle(this.getString(R.string.compete_title_unconfirm));
                break;
            case 3:
                this.setTitle(this.getString(R.string.compete_title_confirmed));
                break;
            default:
                break;
        }
    }

    class DetailPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            return v == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // position is within getCount, so the modulo leaves it unchanged as long as pageViews
            // is not rebuilt between calls.
            container.removeView(pageViews.get(position % pageViews.size()));

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = pageViews.get(position % pageViews.size());
            // 显示之前先remove掉.
            ViewGroup p = (ViewGroup) v.getParent();
            // removeAllViews clears every child of the old parent, not just v, so that addView
            // below does not throw.
            if (p != null) {
                p.removeAllViews();
            }
            container.addView(v);
            return v;
        }
    }

    @Override
    protected void finishWithLogout() {
        ActivityHelper.hideKeyboard(this);
        // Example for status 0: hideInfoView has made the info view GONE, so the first back press
        // animates the info view in, and the second one finishes the activity.
        if (infoView.getVisibility() == View.VISIBLE) {
            this.finish();
        } else {
            this.showInfoPage(null);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the left toolbar button is handled. Clicks from any other view do nothing.
        switch (v.getId()) {
            case R.id.btnLeft:
                finishWithLogout();
                break;
            default:
                break;
        }
    }

    /**
     * 返回键与左上角返回按钮的处理相同.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithLogout();
            return true;
        }
        // Other keys get the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
