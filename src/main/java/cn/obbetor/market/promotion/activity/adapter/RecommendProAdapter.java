/*
 * Lists recommended shops by name. setDataAndRefresh copies the given list and redraws, and
 * getView inflates a fresh item_recommend_view row on every call and writes the shop name into it.
 * getItem returns null and getItemId returns 0 for every position, so the adapter exposes neither
 * items nor ids.
 */
package cn.obbetor.market.promotion.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.network.api.PromoteRecommendInfo;

import java.util.ArrayList;
import java.util.List;

public class RecommendProAdapter extends BaseAdapter {
	Context mContext;
	private LayoutInflater mInflater;

	/**
	 * A single field reassigned in each getView, so it only ever refers to the last row built.
	 */
	private TextView tv_name;

	private List<PromoteRecommendInfo> dataList = new ArrayList<PromoteRecommendInfo>();

	public RecommendProAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so a row is inflated on every call, even when scrolling back to
		// a position already shown.
		LinearLayout linearLayout = (LinearLayout) mInflater.inflate(
				R.layout.item_recommend_view, null);

		tv_name = (TextView) linearLayout.findViewById(R.id.recommend_name);

		PromoteRecommendInfo info = dataList.get(position);
		tv_name.setText(info.shopName);

		return linearLayout;
	}

	public void setDataAndRefresh(List<PromoteRecommendInfo> datas) {
		// An empty list clears the rows, and a null list throws in addAll after the old rows are
		// already cleared.
		dataList.clear();
		dataList.addAll(datas);

		notifyDataSetChanged();
	}

}
