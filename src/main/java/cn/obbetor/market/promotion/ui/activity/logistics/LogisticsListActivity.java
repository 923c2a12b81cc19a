/*
 * Hosts two swipeable pages of stock-in records, one for items not yet stocked in and one for
 * stocked-in items, each a LogisticsListView, with the tab headers kept in step with the pager.
 * Data reaches the pages through bus events: refresh events make a page reload its rows from
 * Global.logisticsStore, message events hand it an error to show, and a ListResetEvent reloads
 * both. Every handler closes the progress dialog that LogisticsListView opens when it asks the
 * store for data. The toolbar's right button opens the search screen, and the shared store is
 * cleared when this activity is destroyed.
 */
package cn.obbetor.market.promotion.ui.activity.logistics;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.net.config.EnvironmentConfig;
import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.app.Global;
import cn.obbetor.market.promotion.event.data.ListResetEvent;
import cn.obbetor.market.promotion.event.data.PaidMessageEvent;
import cn.obbetor.market.promotion.event.data.PaidRefreshEvent;
import cn.obbetor.market.promotion.event.data.UnpaidMessageEvent;
import cn.obbetor.market.promotion.event.data.UnpaidRefreshEvent;
import cn.obbetor.market.promotion.ui.activity.BaseActivity;
import cn.obbetor.market.promotion.ui.view.CompeteTabItem;
import cn.obbetor.market.promotion.ui.view.ScrollerTabView;
import cn.obbetor.market.promotion.util.DensityUtil;

import java.util.ArrayList;

@ViewMapping(R.layout.layout_logistics_list)
public class LogisticsListActivity extends BaseActivity {

	@ViewMapping(R.id.tv_environment_text)
	TextView environmentText;

	@ViewMapping(R.id.container)
	ViewPager viewPager;

	@ViewMapping(R.id.scroll_view)
	ScrollerTabView tabView;

	CompeteTabItem leftTab;
	CompeteTabItem midTab;

	private LogisticsListView unpaidView;
	private LogisticsListView paidView;

	/**
	 * Index 0 is the unpaid page and index 1 the paid page; selectTab and the tab click listener
	 * rely on this order.
	 */
	private ArrayList<View> pageViews = new ArrayList<View>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addMappedView();
		initViews();
		Global.eventBus.register(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (environmentText != null) {
			String environment = EnvironmentConfig.getInstance().getEnvironment().getDisplayName();
			environmentText.setText(environment);
			environmentText.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		Global.eventBus.unregister(this);
		// Clears the records held in Global.logisticsStore, the same store LogisticsSearchActivity
		// searches.
		Global.logisticsStore.clear();
		super.onDestroy();
	}

	@Event(runOn = ThreadType.MAIN)
	public void onPaidMessage(PaidMessageEvent event) {
		dismissProgress();
		// The event's data is the ApiError that onLoadError turns into a network or server empty
		// view.
		paidView.onLoadError(event.getData());
	}

	@Event(runOn = ThreadType.MAIN)
	public void onPaidRefresh(PaidRefreshEvent event) {
		dismissProgress();
		// Copies the store's current paid list into the page rather than requesting again.
		paidView.loadLogistics();
	}

	@Event(runOn = ThreadType.MAIN)
	public void onUnpaidMessage(UnpaidMessageEvent event) {
		dismissProgress();
		unpaidView.onLoadError(event.getData());
	}

	@Event(runOn = ThreadType.MAIN)
	public void onUnpaidRefresh(UnpaidRefreshEvent event) {
		dismissProgress();
		unpaidView.loadLogistics();
	}

	@Event(runOn = ThreadType.MAIN)
	public void onListReset(ListResetEvent event) {
		dismissProgress();
		// Both pages call loadData, so both ask the store again and each opens the progress
		// dialog.
		unpaidView.refresh();
		paidView.refresh();
	}

	private void initViews() {
		setLeftButtonBackground(R.drawable.tool_bar_back_icon);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText("搜索");
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LogisticsListActivity.this, LogisticsSearchActivity.class));
			}
		});

		setTitle("物料入库");

		LinearLayout layout = (LinearLayout) findViewById(R.id.ll_item_container);
		leftTab = new CompeteTabItem(this, CompeteTabItem.TabPosition.LEFT, null, "待入库");
		midTab = new CompeteTabItem(this, CompeteTabItem.TabPosition.MIDLE, null, "已入库");
		layout.addView(leftTab.getView(), CompeteTabItem.getLayoutParams());
		layout.addView(midTab.getView(), CompeteTabItem.getLayoutParams());
		tabView = (ScrollerTabView) findViewById(R.id.scroll_view);
		tabView.setLineColors(this.getResources().getColor(R.color.blue_light), this.getResources().getColor(R.color.blue_light));
		tabView.setTabCount(2);
		tabView.setLineMargin(DensityUtil.dip2px(getApplicationContext(), 0.0F));

		// The flag chooses which store list a page shows: false for records not stocked in, true
		// for stocked in.
		unpaidView = new LogisticsListView(this, false);
		paidView = new LogisticsListView(this, true);
		pageViews.add(unpaidView);
		pageViews.add(paidView);

		viewPager.setVisibility(View.VISIBLE);
		viewPager.setAdapter(new ListPagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				selectTab(index);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		leftTab.setOnClickListener(tabClickListener);
		midTab.setOnClickListener(tabClickListener);
		// Selecting tab 0 at start also triggers the first load of the unpaid page.
		selectTab(0);
	}

	/**
	 * Pages are the two prebuilt views in pageViews. instantiateItem attaches the view and returns
	 * it as its own key, which is why isViewFromObject compares by identity, and destroyItem only
	 * detaches it, so the views and their rows survive paging.
	 */
	class ListPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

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

	/**
	 * Clears both tabs before marking one, so exactly one stays selected for index 0 or 1, and any
	 * other index leaves both unselected. Every selection reloads the chosen page, so returning to
	 * a tab fetches again.
	 */
	final void selectTab(int index) {
		leftTab.setSelected(false);
		midTab.setSelected(false);
		switch (index) {
			case 0:
				leftTab.setSelected(true);
				unpaidView.setVisibility(View.VISIBLE);
				unpaidView.refresh();
				break;
			case 1:
				midTab.setSelected(true);
				paidView.setVisibility(View.VISIBLE);
				paidView.refresh();
				break;
		}
	}

	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any view other than the left tab's view maps to index 1.
			selectTab(v == leftTab.getView() ? 0 : 1);
			viewPager.setCurrentItem(v == leftTab.getView() ? 0 : 1);
		}
	};

}
