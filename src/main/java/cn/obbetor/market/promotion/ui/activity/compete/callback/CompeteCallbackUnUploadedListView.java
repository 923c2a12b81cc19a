/*
 * Lists the compete records held on the device that are not yet uploaded, inside a
 * CompeteCallbackActivity. It reuses the layout of the online list, with a CompeteRecordAdapter.
 * reload loads the records on an UploadTask thread behind the activity's progress dialog.
 * updateItem and removeItem change the adapter's rows by record id as single records change.
 */
package cn.obbetor.market.promotion.ui.activity.compete.callback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.model.record.CompeteItem;
import cn.obbetor.market.promotion.ui.adapter.CompeteRecordAdapter;
import cn.obbetor.market.promotion.ui.view.EDJEmptyView;
import cn.obbetor.market.promotion.ui.view.RefreshableView;

import java.util.List;

public class CompeteCallbackUnUploadedListView extends RelativeLayout {

	public CompeteCallbackUnUploadedListView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public CompeteCallbackUnUploadedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.layout_compete_callback_listview, this);

		refreshView = (RefreshableView) findViewById(R.id.rf_list);
		listView = (ListView) findViewById(R.id.listview);
		emptyView = (EDJEmptyView) findViewById(R.id.view_base_empty);
		adapter = new CompeteRecordAdapter(context);
		listView.setAdapter(adapter);
		// The refresh callback is registered with 0, where the online list passes its page number.
		refreshView.setRefreshListener(new UnUploadedRefreshCallback(this), 0);
	}

	public void reload() {
		// Any earlier empty placeholder is hidden before the reload, so it does not stay up while
		// new data loads.
		hideEmpty();
		((CompeteCallbackActivity) context).showProgress(context.getString(R.string.compete_loading),
				false, false);
		new Thread(new UploadTask(this)).start();
	}

	public void showEmpty(String message, int resId) {
		emptyView.setTitleText(message);
		emptyView.setIconRes(resId);
		emptyView.setVisibility(View.VISIBLE);
	}

	public void hideEmpty() {
		emptyView.setVisibility(View.GONE);
	}

	public void updateItem(CompeteItem it) {
		if (adapter != null) {
			List<CompeteItem> items = adapter.getItems();
			for (CompeteItem item : items) {
				// Only the first row with a matching id gets the new remark and upload state; a
				// record not in the list changes nothing, though the list is still redrawn.
				if (item.id == it.id) {
					item.remark = it.remark;
					item.uploadState = it.uploadState;
					break;
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	public void removeItem(CompeteItem it) {
		if (adapter != null) {
			List<CompeteItem> items = adapter.getItems();
			for (CompeteItem item : items) {
				if (item.id == it.id) {
					items.remove(item);
					// The loop stops right after the removal, because going on with the for-each
					// over the changed list would throw ConcurrentModificationException.
					break;
				}
			}
			adapter.notifyDataSetChanged();
			// When the last row is gone, the activity is asked to show its empty state.
			if (items.size() == 0) {
				((CompeteCallbackActivity) context).showEmptyState();
			}
		}
	}

	RefreshableView refreshView;
	private ListView listView;
	private EDJEmptyView emptyView;
	CompeteRecordAdapter adapter;
	Context context;

}
