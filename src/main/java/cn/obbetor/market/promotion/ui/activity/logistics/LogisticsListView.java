/*
 * A self-inflating list page for either stocked-in or not-stocked-in records, chosen by paidMode
 * at construction. Pull-to-refresh, tapping the empty view and refresh all go through loadData,
 * which opens the host activity's progress dialog and asks Global.logisticsStore for the list. The
 * rows are filled later, when the host calls loadLogistics, or replaced by an error view through
 * onLoadError. Tapping a row opens LogisticsDetailActivity with that record's id.
 */
package cn.obbetor.market.promotion.ui.activity.logistics;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.obbetor.android.net.request.ApiError;
import cn.obbetor.android.net.request.NetworkError;
import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.app.Global;
import cn.obbetor.market.promotion.model.logistics.LogisticsInfo;
import cn.obbetor.market.promotion.ui.adapter.LogisticsRecordAdapter;
import cn.obbetor.market.promotion.ui.view.EDJEmptyView;
import cn.obbetor.market.promotion.ui.view.RefreshableView;

import java.util.ArrayList;

/**
 * 物资列表控件
 */
public class LogisticsListView extends RelativeLayout {

	/**
	 * Created on the first load, then reused and handed to the adapter on each load.
	 */
	private ArrayList<LogisticsInfo> logisticsData;
	LogisticsRecordAdapter adapter;

	private boolean paidMode = false; // true:已入库 false:未入库

	Context context;
	RefreshableView refreshableView;
	private ListView listView;
	private EDJEmptyView emptyView;

	/**
	 * The one- and two-argument constructors keep paidMode false, so such a page lists records not
	 * yet stocked in.
	 */
	public LogisticsListView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public LogisticsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public LogisticsListView(Context context, boolean paidMode) {
		super(context);
		this.context = context;
		this.paidMode = paidMode;
		initView();
	}

	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.layout_logistics_listview, this);
		refreshableView = (RefreshableView) findViewById(R.id.rf_list);
		listView = (ListView) findViewById(R.id.listview);
		emptyView = (EDJEmptyView) findViewById(R.id.view_base_empty);

		adapter = new LogisticsRecordAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogisticsInfo logisticsInfo = (LogisticsInfo) parent.getAdapter().getItem(position);
				Intent intent = new Intent(context, LogisticsDetailActivity.class);
				// Only the id is passed on, and the detail screen fetches the record itself.
				intent.putExtra("logistics_info", logisticsInfo.getId());
				context.startActivity(intent);
			}
		});
		refreshableView.setRefreshListener(new RefreshableView.RefreshListener() {
			@Override
			public void onRefresh() {
				loadData(false);
			}
		}, paidMode ? 1 : 0);

		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData(false);
			}
		});
	}

	public void refresh() {
		loadData(false);
	}

	private void loadData(boolean showProgress) {
		// Passing false opens the progress dialog. The cast requires the page to live in a
		// LogisticsListActivity, whose event handlers close the dialog.
		if (!showProgress) {
			((LogisticsListActivity) context).showProgress(context.getString(R.string.compete_loading), false, false);
		}

		Global.logisticsStore.requestLogistics(paidMode);
	}

	public void loadLogistics() {
		if (logisticsData == null) {
			logisticsData = new ArrayList<LogisticsInfo>();
		}
		// Clearing before adding keeps old rows from piling up across loads.
		logisticsData.clear();
		if (paidMode) {
			logisticsData.addAll(Global.logisticsStore.getPaidList());
		} else {
			logisticsData.addAll(Global.logisticsStore.getUnpaidList());
		}

		if (logisticsData.size() == 0) {
			// With no records, pulling is locked until a reload, from tapping the empty view,
			// brings records.
			refreshableView.setPullLocked(true);
			showEmpty(context.getString(R.string.no_logistics_record), R.drawable.no_history);
		} else {
			refreshableView.setPullLocked(false);
			hideEmpty();
		}
		adapter.setData(logisticsData);

		if (refreshableView != null) {
			refreshableView.finishRefresh();
		}
	}

	/**
	 * NetworkError gets the network-error image and text, and any other error gets the
	 * server-error text; the adapter is not cleared.
	 */
	public void onLoadError(ApiError error) {
		if (error instanceof NetworkError) {
			showEmpty(getResources().getString(R.string.network_error_emptyview), R.drawable.try_agin_net_error);
		} else {
			showEmpty(getResources().getString(R.string.server_error_emptyview), R.drawable.no_history);
		}
		if (refreshableView != null) {
			refreshableView.finishRefresh();
		}
	}

	public void showEmpty(String text, int imageRes) {
		emptyView.setTitleText(text);
		emptyView.setIconRes(imageRes);
		emptyView.setVisibility(View.VISIBLE);
	}

	public void hideEmpty() {
		emptyView.setVisibility(View.GONE);
	}
}
