/*
 * Shows one stock-in record, fetched by the id passed in the intent extra "logistics_info", and
 * lets the user start a stock-in for a record not yet stocked in. onCreate reads the id, sets up
 * the toolbar with the commit bar hidden, requests the detail and registers for bus events, and
 * the response callback fills the views through showDetail. Stock-in outcomes arrive as events:
 * success posts a ListResetEvent and closes the screen, while failure only shows the message.
 */
package cn.obbetor.market.promotion.ui.activity.logistics;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.net.request.ApiCallBack;
import cn.obbetor.android.net.request.ApiRequest;
import cn.obbetor.android.net.request.ApiResponse;
import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.api.CompeteApi;
import cn.obbetor.market.promotion.app.Global;
import cn.obbetor.market.promotion.event.data.ListResetEvent;
import cn.obbetor.market.promotion.event.data.StockInFailedEvent;
import cn.obbetor.market.promotion.event.data.StockInSucceedEvent;
import cn.obbetor.market.promotion.model.logistics.LogisticsInfo;
import cn.obbetor.market.promotion.network.ApiClient;
import cn.obbetor.market.promotion.ui.activity.BaseActivity;
import cn.obbetor.market.promotion.ui.adapter.LogisticsItemAdapter;
import cn.obbetor.market.promotion.ui.widgets.ListViewForScrollView;

@ViewMapping(R.layout.layout_logistics_detail)
public class LogisticsDetailActivity extends BaseActivity {

	@ViewMapping(R.id.txt_order_code)
	private TextView orderCodeView;

	@ViewMapping(R.id.txt_pre_endtime)
	private TextView preEndTimeView;

	@ViewMapping(R.id.txt_company)
	private TextView companyView;

	@ViewMapping(R.id.txt_start_time)
	private TextView startTimeView;

	@ViewMapping(R.id.txt_sure_time)
	private TextView sureTimeView;

	@ViewMapping(R.id.txt_tip_matterlist)
	private TextView matterListTipView;

	@ViewMapping(R.id.line_listview_logistics_item1)
	private TextView listItem1Line;

	@ViewMapping(R.id.line_listview_logistics_item2)
	private TextView listItem2Line;

	@ViewMapping(R.id.listview_logistics_item)
	private ListViewForScrollView itemListView;

	@ViewMapping(R.id.ll_commit)
	private LinearLayout commitLayout;

	@ViewMapping(R.id.btn_commit)
	private Button commitButton;

	/**
	 * Stays -1 when the intent carries no id, and then loadDetail sends no request and shows no
	 * progress.
	 */
	long logisticsId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addMappedView();

		loadIntentData();

		initToolbar();

		loadDetail();

		Global.eventBus.register(this);
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops stock-in events from reaching a finished
		// activity.
		Global.eventBus.unregister(this);
		super.onDestroy();
	}

	@Event(runOn = ThreadType.MAIN)
	private void onStockInSucceed(StockInSucceedEvent event) {
		dismissProgress();
		ToastUtil.showMessage("入库成功");
		// LogisticsListActivity handles this by refreshing both of its pages, so both lists ask
		// the store again before this screen closes; the null payload carries nothing.
		Global.eventBus.post(new ListResetEvent(null));
		finish();
	}

	@Event(runOn = ThreadType.MAIN)
	private void onStockInFailed(StockInFailedEvent event) {
		dismissProgress();
		String msg = event.getData();
		// A null or empty message shows no toast, though the progress dialog is still closed
		// above.
		if (!TextUtils.isEmpty(msg)) {
			ToastUtil.showLongMessage(msg);
		}
	}

	private void loadIntentData() {
		logisticsId = this.getIntent().getLongExtra("logistics_info", -1);
	}

	private void initToolbar() {
		setTitle("详情");
		setLeftButtonBackground(R.drawable.tool_bar_back_icon);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The bar stays hidden until showDetail knows the stock-in state, so no commit can start
		// before the record loads or after a failed load.
		commitLayout.setVisibility(View.GONE);
	}

	/**
	 * A null info leaves every view as it was. The stocked-in flag decides the commit bar's
	 * visibility, the status text, and whether the last time line shows the stock-in time or the
	 * expected arrival.
	 */
	private void showDetail(LogisticsInfo info) {
		if (info != null) {
			boolean isPaid = info.isStockedIn();

			if (isPaid) {
				commitLayout.setVisibility(View.GONE);
			} else {
				commitLayout.setVisibility(View.VISIBLE);
				commitButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog gets the same id the detail was fetched with, not the loaded
						// info.
						new StockAlertDialog(LogisticsDetailActivity.this, logisticsId).show();
					}
				});
			}

			orderCodeView.setText("单号：" + info.orderCode);
			preEndTimeView.setText(isPaid ? "已入库" : "未入库");
			companyView.setText("供应商：" + info.supplier);
			startTimeView.setText("发货时间：" + info.shipTime);
			sureTimeView.setText(isPaid ? "入库时间：" + info.stockInTime : "预计到货：" + info.expectedTime);

			if (info.items != null) {
				// The adapter is made on the first call and reused on later ones.
				LogisticsItemAdapter adapter = (LogisticsItemAdapter) itemListView.getAdapter();
				if (adapter == null) {
					adapter = new LogisticsItemAdapter(this);
					itemListView.setAdapter(adapter);
				}
				adapter.setData(info.items);
			}

			// Null and empty item lists both hide the list, its two divider lines and its heading
			// together, so no bare heading is left showing.
			if (info.items == null || info.items.size() <= 0) {
				itemListView.setVisibility(View.GONE);
				listItem1Line.setVisibility(View.GONE);
				listItem2Line.setVisibility(View.GONE);
				matterListTipView.setVisibility(View.GONE);
			} else {
				itemListView.setVisibility(View.VISIBLE);
				listItem1Line.setVisibility(View.VISIBLE);
				listItem2Line.setVisibility(View.VISIBLE);
				matterListTipView.setVisibility(View.VISIBLE);
			}

		}
	}

	private void loadDetail() {
		if (logisticsId > 0) {
			showProgress(getString(R.string.compete_loading), false, false);
			ApiRequest<LogisticsInfo> request = CompeteApi.getLogisticsDetail(logisticsId);
			request.setCallback(new ApiCallBack<LogisticsInfo>() {
				@Override
				public void onResponse(ApiResponse<LogisticsInfo> response) {
					dismissProgress();
					// A null response shows the no-network text, while a failed response shows its
					// own message.
					if (response != null && response.isSuccess()) {
						showDetail(response.data);
					} else {
						String msg = getString(R.string.error_no_network);
						if (response != null) {
							msg = response.getMessage();
						}
						ToastUtil.showMessage(msg);
					}
				}
			});
			ApiClient.getInstance().getRequestQueue().add(request);
		}
	}
}
