/*
 * Filters the records held in Global.logisticsStore by the text typed in the search box and lists
 * the matches, refreshing on every edit. search asks the store for matches, creates the adapter on
 * first use and toggles the empty view by the result size. Tapping a row opens
 * LogisticsDetailActivity with that record's id, under the same extra name the list page uses.
 */
package cn.obbetor.market.promotion.ui.activity.logistics;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.app.Global;
import cn.obbetor.market.promotion.model.logistics.LogisticsInfo;
import cn.obbetor.market.promotion.ui.activity.BaseActivity;
import cn.obbetor.market.promotion.ui.adapter.LogisticsRecordAdapter;
import cn.obbetor.market.promotion.ui.view.EDJEmptyView;

import java.util.List;

@ViewMapping(R.layout.layout_logistics_search)
public class LogisticsSearchActivity extends BaseActivity {

	@ViewMapping(R.id.edt_matter_search)
	private EditText searchEdit;

	@ViewMapping(R.id.listview)
	private ListView listView;

	@ViewMapping(R.id.view_base_empty)
	private EDJEmptyView searchEmptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.addMappedView();

		initViews();
	}

	private void initViews() {
		setTitle("搜索");
		setLeftButtonBackground(R.drawable.tool_bar_back_icon);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every change, including deleting down to empty text.
				search(s.toString());
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogisticsInfo logisticsInfo = (LogisticsInfo) parent.getAdapter().getItem(position);
				Intent intent = new Intent(LogisticsSearchActivity.this, LogisticsDetailActivity.class);
				intent.putExtra("logistics_info", logisticsInfo.getId());
				startActivity(intent);
			}
		});

		// The first search passes null, so the list is filled before any typing; what null matches
		// is decided by the store.
		search(null);
	}

	private void search(String key) {
		List<LogisticsInfo> list = Global.logisticsStore.search(key);

		// Made on the first search, which initViews always runs, and reused by every later search.
		if (adapter == null) {
			adapter = new LogisticsRecordAdapter(this);
			listView.setAdapter(adapter);
		}

		adapter.setData(list);

		// A search with no matches shows the no-record view, and the list keeps its empty adapter
		// beneath.
		if (list.size() == 0) {
			showEmpty(this.getString(R.string.no_logistics_record), R.drawable.no_history);
		} else {
			hideEmpty();
		}
	}

	LogisticsRecordAdapter adapter;

	@Override
	public void showEmpty(String text, int imageRes) {
		searchEmptyView.setTitleText(text);
		searchEmptyView.setIconRes(imageRes);
		searchEmptyView.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideEmpty() {
		searchEmptyView.setVisibility(View.GONE);
	}
}
