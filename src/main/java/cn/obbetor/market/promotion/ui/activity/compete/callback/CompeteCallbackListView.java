/*
 * Paged list of compete records that a CompeteCallbackActivity hosts, whose progress dialog it
 * uses. initView inflates the shared list layout, binds a CompeteItemAdapter and connects item
 * clicks, pull-to-refresh and empty-view taps to listener classes that receive this view. loadPage
 * requests the current page through CompeteApi on the shared ApiClient queue, and ListLoadCallback
 * receives the result. showEmpty and hideEmpty toggle the empty placeholder.
 */
package cn.obbetor.market.promotion.ui.activity.compete.callback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.obbetor.android.http.request.CompeteListRequest;
import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.model.compete.CompeteListItem;
import cn.obbetor.market.promotion.data.CompeteApi;
import cn.obbetor.market.promotion.ui.adapter.CompeteItemAdapter;
import cn.obbetor.market.promotion.ui.view.EDJEmptyView;
import cn.obbetor.market.promotion.ui.view.RefreshableView;
import cn.obbetor.market.promotion.common.ApiClient;

import java.util.ArrayList;

public class CompeteCallbackListView extends RelativeLayout {
    RefreshableView refreshView;
    private ListView listView;
    private EDJEmptyView emptyView;
    ArrayList<CompeteListItem> items;
    CompeteItemAdapter adapter;
    /**
     * The page to request, starting at 1. initView passes it to refreshView once, so setPage after
     * construction changes only what loadPage requests.
     */
    int page = 1;
    Context context;

    public CompeteCallbackListView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * The page is set before initView, so the refresh listener is registered with this page rather
     * than the default 1.
     */
    public CompeteCallbackListView(Context context, int page) {
        super(context);
        this.context = context;
        this.page = page;
        initView();
    }

    public CompeteCallbackListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public void setPage(int page) {
        this.page = page;
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_compete_callback_listview, this);

        refreshView = (RefreshableView) findViewById(R.id.rf_list);
        listView = (ListView) findViewById(R.id.listview);
        emptyView = (EDJEmptyView) findViewById(R.id.view_base_empty);
        adapter = new CompeteItemAdapter(context);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new ItemClickListener(this));

        refreshView.setRefreshListener(new RefreshListener(this), page);

        emptyView.setOnClickListener(new EmptyClickListener(this));
    }

    public void reload() {
        loadPage(false);
    }

    /**
     * A refresh call (true) skips the progress dialog; reload always calls with false, so it shows
     * the dialog.
     */
    public void loadPage(boolean refresh) {
        if (!refresh) {
            ((CompeteCallbackActivity) context).showProgress(context.getString(R.string.compete_loading), false, false);
        }

        CompeteListRequest<CompeteListItem> listRequest = CompeteApi.getCompeteList(page);
        listRequest.setCallback(new ListLoadCallback(this));

        ApiClient.getInstance().getRequestQueue().add(listRequest);

    }

    public void showEmpty(String message, int resId) {
        emptyView.setTitleText(message);
        emptyView.setIconRes(resId);
        emptyView.setVisibility(View.VISIBLE);
    }

    public void hideEmpty() {
        emptyView.setVisibility(View.GONE);
    }

}
