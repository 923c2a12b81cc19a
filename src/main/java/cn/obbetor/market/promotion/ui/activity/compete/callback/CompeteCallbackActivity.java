/*
 * Shows four tabbed lists of competing-material recovery records: to upload, to recover, to
 * confirm and confirmed. Tabs and pages share the indexes 0 to 3. The pages live in pageViews and
 * are served by CallbackPagerAdapter. Only the to-upload list (index 0) gets live updates.
 * CompeteManager pushes item changes to it through the CompeteListener methods, but only while
 * page 0 is current. A CompeteChangedEvent from the event bus reloads it whatever page is current.
 * Both subscriptions are made in onCreate and released in onDestroy.
 */
package cn.obbetor.market.promotion.ui.activity.compete.callback;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.env.config.EnvironmentManager;
import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.core.Managers;
import cn.obbetor.market.promotion.event.model.CompeteChangedEvent;
import cn.obbetor.market.promotion.model.upload.CompeteItem;
import cn.obbetor.market.promotion.service.compete.upload.CompeteManager;
import cn.obbetor.market.promotion.ui.activity.BaseActivity;
import cn.obbetor.market.promotion.ui.view.CompeteTabItem;
import cn.obbetor.market.promotion.ui.view.ScrollerTabView;
import cn.obbetor.market.promotion.util.DensityUtil;

import java.util.ArrayList;

@ViewMapping(R.layout.layout_compete_callback_home)
public class CompeteCallbackActivity extends BaseActivity implements CompeteManager.CompeteListener {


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
     * The order in which these tabs are added to the container matches the page order in
     * pageViews, from 0 to 3.
     */
    CompeteTabItem unUploadedTab;
    CompeteTabItem unRecycledTab;
    CompeteTabItem unConfirmedTab;
    CompeteTabItem confirmedTab;

    /**
     * This is a different type from the other three lists, and it is the only list that reacts to
     * CompeteManager and CompeteChangedEvent.
     */
    private CompeteCallbackUnUploadedListView unUploadedList;

    private CompeteCallbackListView unRecycledList;
    private CompeteCallbackListView unConfirmedList;
    private CompeteCallbackListView confirmedList;

    /**
     * The list order sets the adapter positions, and showEmptyState casts entries by this index.
     */
    private ArrayList<View> pageViews = new ArrayList<View>();

    @ViewMapping(R.id.tv_environment_text)
    TextView environmentText;
    /**
     * CompeteUiHandler is created during construction, so it is bound to the main thread's Looper.
     * getUiHandler gives other classes access to it.
     */
    private Handler uiHandler = new CompeteUiHandler(this);

    public Handler getUiHandler(){
        return uiHandler;
    }

    /**
     * One listener instance is shared by all four tabs.
     */
    private View.OnClickListener tabClickListener = new TabClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addMappedView();
        initViews();
        Managers.eventBus.register(this);
        // This registration is paired with removeListener in onDestroy.
        CompeteManager.getInstance().addListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (environmentText != null) {
            environmentText.setText(EnvironmentManager.getInstance().getCurrent().getName());
            environmentText.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        Managers.eventBus.unregister(this);
        CompeteManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Event(runOn = ThreadType.MAIN)
    private void onListChanged(CompeteChangedEvent event) {
        if (unUploadedList != null) {
            // Only page 0 is reloaded, even when another page is current.
            unUploadedList.reload();
        }
    }

    private void initViews() {

        this.setLeftButtonBackground(R.drawable.tool_bar_back_icon);
        leftButton.setOnClickListener(new BackClickListener(this));
        this.setTitle("竞品物料回收");

        LinearLayout containerView = (LinearLayout) findViewById(R.id.ll_item_container);

        unUploadedTab = new CompeteTabItem(this, CompeteTabItem.TabPosition.LEFT, null, "待上传");
        unRecycledTab = new CompeteTabItem(this, CompeteTabItem.TabPosition.MIDLE, null, "待回收");
        unConfirmedTab = new CompeteTabItem(this, CompeteTabItem.TabPosition.RIGHT, null, "待确认");

        // The last tab also uses TabPosition.RIGHT, the same as the to-confirm tab.
        confirmedTab = new CompeteTabItem(this, CompeteTabItem.TabPosition.RIGHT, null, "已确认");

        containerView.addView(unUploadedTab.getView(), CompeteTabItem.getLayoutParams());
        containerView.addView(unRecycledTab.getView(), CompeteTabItem.getLayoutParams());
        containerView.addView(unConfirmedTab.getView(), CompeteTabItem.getLayoutParams());
        containerView.addView(confirmedTab.getView(), CompeteTabItem.getLayoutParams());

        tabView = (ScrollerTabView) this.findViewById(R.id.scroll_view);

        tabView.setIndicatorColors(this.getResources().getColor(R.color.blue_light), this.getResources().getColor(R.color.blue_light));
        // The count of 4 must match the four tab views added above and the four pages below.
        tabView.setTabCount(4);
        tabView.setIndicatorOffset(DensityUtil.dpToPx(this.getApplicationContext(), 0.0F));

        unUploadedList = new CompeteCallbackUnUploadedListView(this);
        // Each second argument (1, 2, 3) equals the list's page index.
        unRecycledList = new CompeteCallbackListView(this, 1);
        unConfirmedList = new CompeteCallbackListView(this, 2);
        confirmedList = new CompeteCallbackListView(this, 3);

        pageViews.add(unUploadedList);
        pageViews.add(unRecycledList);
        pageViews.add(unConfirmedList);
        pageViews.add(confirmedList);

        pager.setVisibility(View.VISIBLE);
        pager.setAdapter(new CallbackPagerAdapter());
        pager.setOnPageChangeListener(new CallbackPageListener(this));

        unUploadedTab.setOnClickListener(tabClickListener);
        unRecycledTab.setOnClickListener(tabClickListener);
        unConfirmedTab.setOnClickListener(tabClickListener);
        confirmedTab.setOnClickListener(tabClickListener);

        // Marks tab 0 and loads its list. The pager also starts at item 0, so the two agree on
        // first display.
        selectTab(0);
    }

    /**
     * 选择标签.
     *
     * 不使用动画.
     */
    final void selectTab(int index) {
        // 唯选中效果.
        unUploadedTab.setChecked(false);
        unRecycledTab.setChecked(false);
        unConfirmedTab.setChecked(false);
        confirmedTab.setChecked(false);
        // An index outside 0 to 3 leaves every tab unchecked and reloads nothing. This method does
        // not move the pager.
        switch (index) {
            case 0:
                unUploadedTab.setChecked(true);
                unUploadedList.setVisibility(View.VISIBLE);
                unUploadedList.reload();
                break;
            case 1:
                unRecycledTab.setChecked(true);
                unRecycledList.setVisibility(View.VISIBLE);
                unRecycledList.reload();
                break;
            case 2:
                unConfirmedTab.setChecked(true);
                unConfirmedList.setVisibility(View.VISIBLE);
                unConfirmedList.reload();
                break;
            case 3:
                confirmedTab.setChecked(true);
                confirmedList.setVisibility(View.VISIBLE);
                confirmedList.reload();
                break;
            default:
                break;
        }
    }

    public void showEmptyState() {
        // The cast below works because pages 1 to 3 are all CompeteCallbackListView. For example,
        // index 2 gives unConfirmedList.
        int index = pager.getCurrentItem();
        // 0 为待上传列表
        if (index == 0) {
            unUploadedList.showEmpty(getResources().getString(R.string.no_compete_record), R.drawable.no_history);
        } else {
            CompeteCallbackListView v = (CompeteCallbackListView) pageViews.get(index);
            v.showEmpty(getResources().getString(R.string.no_compete_record), R.drawable.no_history);
        }
    }


    /**
     * The page views themselves serve as the adapter's item objects, so no wrapper keys are
     * needed.
     */
    class CallbackPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            // The identity check matches what instantiateItem returns, which is the same view that
            // was added.
            return v == obj;
        }

        /**
         * Removes the stored page view, undoing what instantiateItem added for that position.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));

        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            return pageViews.get(position);
        }
    }

    @Override
    public void onItemQueued(CompeteItem item) {
        this.addItemIfVisible(item);
    }

    @Override
    public void onItemProgress(CompeteItem item, float progress) {
        this.addItemIfVisible(item);
    }

    @Override
    public void onItemRemoved(CompeteItem item) {
        this.removeItemIfVisible(item);

    }

    @Override
    public void onItemFinished(CompeteItem item) {
        this.addItemIfVisible(item);
    }

    private void addItemIfVisible(CompeteItem item) {
        // The current pager item decides visibility, not the checked tab.
        int index = pager.getCurrentItem();
        // 0 为待上传列表
        if (index == 0) {
            unUploadedList.updateItem(item);
        }
    }

    private void removeItemIfVisible(CompeteItem item) {
        int index = pager.getCurrentItem();
        // 0 为待上传列表
        if (index == 0) {
            unUploadedList.removeItem(item);
        }
    }

    @Override
    public void hideEmpty() {
    }

}
