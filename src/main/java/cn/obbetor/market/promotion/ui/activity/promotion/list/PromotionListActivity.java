/*
 * Shows one of four promotion lists, chosen by the integer intent extra "checkTpye". Type 0 is the
 * local list of promotions not yet uploaded, kept by PromotionManager; types 1 and 3 are server
 * review lists loaded page by page with keyword checkType - 1; type 2 is the approved list,
 * fetched only through a start/end date search. onCreate wires the views and registers this
 * activity as a PromotionManager listener until onDestroy, while event bus registration lasts only
 * from onStart to onStop. Upload callbacks are posted to a main-thread Handler, and onResume
 * reloads the local list or removes server items whose id equals the static pendingDeleteId.
 */
package cn.obbetor.market.promotion.ui.activity.promotion.list;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.network.request.CompeteListRequest;
import cn.obbetor.android.network.request.CompeteRequest;
import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.common.ApiClient;
import cn.obbetor.market.promotion.core.AppCore;
import cn.obbetor.market.promotion.event.promotion.DeleteEvent;
import cn.obbetor.market.promotion.event.promotion.ListRefreshEvent;
import cn.obbetor.market.promotion.event.promotion.PromotionChangeEvent;
import cn.obbetor.market.promotion.model.local.PromotionInfo;
import cn.obbetor.market.promotion.model.remote.PromotionItem;
import cn.obbetor.market.promotion.logic.promotion.upload.PromotionManager;
import cn.obbetor.market.promotion.logic.CompeteApi;
import cn.obbetor.market.promotion.util.DateUtil;
import cn.obbetor.market.promotion.util.DensityUtil;
import cn.obbetor.market.promotion.ui.adapter.PromotionListAdapter;
import cn.obbetor.market.promotion.ui.activity.BaseActivity;
import cn.obbetor.market.promotion.ui.view.RefreshableView;
import cn.obbetor.market.promotion.ui.view.DatePickerDialog;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class PromotionListActivity extends BaseActivity implements View.OnClickListener,
        PromotionManager.PromotionListener, DatePickerDialog.DateSelectListener {
    private Button searchButton;
    /**
     * 用于展示推广信息数据
     */
    ListView listView;
    TextView seeMoreText;
    /**
     * 点击加载下一页数据
     */
    LinearLayout seeMoreLayout;


    public static PromotionInfo selectedPromotion;
    /**
     * Sentinel meaning no deletion is pending; only values above zero make onResume remove
     * matching server items. Being static, it is shared by every instance of this activity.
     */
    public static int pendingDeleteId = -5;

    RefreshableView refreshableView;

    PromotionListAdapter adapter;
    Handler uiHandler;
    private LinearLayout dateLayout;
    private TextView startTimeView;
    private TextView endTimeView;
    TextView showText;
    private String startYear, startMonth, startDay;
    private String endYear, endMonth, endDay;
    //日期选择dialog
    private DatePickerDialog datePickerDialog;
    int checkType;
    /**
     * Each server request asks for 10 rows; pageIndex starts at 1 and a new date search resets it
     * to 1.
     */
    private final int pageSize = 10;
    //待审查或者审查不通过列表数据
    List<PromotionItem> items = new ArrayList<>();
    //未上传列表数据
    private List<PromotionInfo> promotionInfos = new ArrayList<>();
    int pageIndex = 1;
    boolean firstLoad = true;
    public static Handler handler = new PromotionHandler();
    private boolean dateChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.promotion_infos_layout);
        final View footView = LayoutInflater.from(this).inflate(R.layout.promotion_list_footer, null);
        dateLayout = (LinearLayout) findViewById(R.id.date_layout);
        startTimeView = (TextView) findViewById(R.id.tv_start_time);
        endTimeView = (TextView) findViewById(R.id.tv_end_time);
        searchButton = (Button) findViewById(R.id.btn_checked_search);
        showText = (TextView) findViewById(R.id.show_tv);
        // The split parts are indexed 0 year, 1 month, 2 day, so start and end both default to
        // today until the picker changes them.
        String today[] = DateUtil.splitDate(DateUtil.FORMAT_DATE, new Date());

        startYear = endYear = today[0];
        startMonth = endMonth = today[1];
        startDay = endDay = today[2];

        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        // Defaults to 0, the local list, when the extra is absent; the key is read exactly as
        // spelled.
        checkType = getIntent().getIntExtra("checkTpye", 0);

        // Must run after checkType is read, because it decides the footer, the pull lock and the
        // first load from it.
        initViews(footView);

        // Added here and removed in onDestroy, so upload callbacks arrive for the whole lifetime
        // of the activity, not only while it is visible.
        PromotionManager.getInstance().addListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        switch (checkType) {
            case 0: // 未上传
                // Reloaded on every resume so uploads or edits made on other screens show up.
                promotionInfos = PromotionManager.getInstance().getPromotionInfos();
                adapter.setItems(promotionInfos);
                break;
            case 1: // 待审核
            case 2: // 审核通过
                // Cases 1 and 2 move the empty view 60 dp down, converted to pixels by
                // DensityUtil, then fall through with no break into case 3's deletion handling.
                LinearLayout.LayoutParams emptyViewLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                emptyViewLayoutParams.setMargins(0, DensityUtil.dip2px(PromotionListActivity.this, 60.0F), 0, 0);
                getEmptyView().getView().setLayoutParams(emptyViewLayoutParams);
            case 3: // 审核未通过
                if (pendingDeleteId > 0) {
                    // Matching items are collected first and removed afterwards with removeAll,
                    // because removing inside the for-each loop would make its iterator throw
                    // ConcurrentModificationException.
                    List<PromotionItem> noDeleItems = new ArrayList<>();
                    for (PromotionItem item : items) {
                        if (item.id == pendingDeleteId) {
                            noDeleItems.add(item);
                        }
                    }
                    //删除数据显示更新
                    items.removeAll(noDeleItems);
                    adapter.setItems(items);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with unregister in onStop, so the @Event methods below receive nothing while the
        // activity is stopped.
        AppCore.eventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        AppCore.eventBus.unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("xuefenglog", "onkeydown");
        // Back dismisses any progress dialog before finishing and returns true to consume the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismissProgress();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PromotionManager.getInstance().removeListener(this);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onPromotionChange(PromotionChangeEvent event) {
        // Only the local list (type 0) reloads here; server lists ignore the change.
        switch (checkType) {
            case 0:
                promotionInfos = PromotionManager.getInstance().getPromotionInfos();
                adapter.setItems(promotionInfos);
                break;
            default:
                break;
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onListRefresh(ListRefreshEvent event) {
        // Hides the upload-all button and rebinds the current local list without querying
        // PromotionManager again.
        rightButton.setVisibility(View.GONE);
        adapter.setItems(promotionInfos);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onDelete(DeleteEvent event) {
        int id = event.getData().intValue();
        Log.d("detaildelete", "" + id);
        // Removes only the first item with the event's id; the break right after remove stops the
        // for-each loop before its iterator moves over the changed list.
        for (PromotionItem item : items) {
            if (item.id == id) {
                Log.d("detaildeleteSuccess", "" + id);
                items.remove(item);
                adapter.setItems(items);
                break;
            }
        }

    }


    private void initViews(View footerView) {
        setLeftButtonBackground(R.drawable.tool_bar_back_icon);
        leftButton.setOnClickListener(new BackClickListener(this));

        refreshableView = (RefreshableView) findViewById(R.id.rf_promotion_infos);
        uiHandler = new Handler();
        adapter = new PromotionListAdapter(this);
        listView = (ListView) findViewById(R.id.listview);
        // Server-backed lists get the see-more footer, added but hidden; the local list has no
        // paging, so pull-to-refresh is locked for it instead.
        if (checkType != 0) {
            listView.addFooterView(footerView);
            footerView.setVisibility(View.GONE);
            seeMoreText = (TextView) findViewById(R.id.tv_see_more);
            seeMoreLayout = (LinearLayout) findViewById(R.id.ll_see_more);
            seeMoreLayout.setOnClickListener(new SeeMoreClickListener(this));
        } else {
            refreshableView.setPullLocked(true);
        }
        listView.setAdapter(adapter);
        refreshableView.setOnRefreshListener(new RefreshListener(this), 2);

        switch (checkType) {
            case 0:
                promotionInfos = PromotionManager.getInstance().getPromotionInfos();
                adapter.setItems(promotionInfos);
                setTitle(getString(R.string.not_upload));
                // Upload-all is set up only when at least one local promotion exists.
                if (promotionInfos.size() > 0) {
                    rightButton.setText("全部上传");
                    rightButton.setOnClickListener(new UploadAllClickListener(this));
                    rightButton.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                // keyword is checkType - 1, so the pending list sends 0 and the rejected list
                // (case 3) sends 2; pageIndex is still 1 here.
                loadList(checkType - 1, pageIndex, pageSize, false);
                setTitle(getString(R.string.wait_for_check));
                break;
            case 2:
                // Approved items are not loaded up front; the screen shows the empty prompt and
                // the date bar until the search button calls searchList.
                showEmpty(getResources().getString(R.string.no_history), R.drawable.box);//display empty view prompt
                dateLayout.setVisibility(View.VISIBLE);
                setTitle(getString(R.string.check_successed));
                break;
            case 3:
                loadList(checkType - 1, pageIndex, pageSize, false);
                setTitle(getString(R.string.check_failed));
                break;
            default:
                break;
        }
    }

    /**
     * 分页获取列表
     *
     * @param keyword   列表类型
     * @param pageIndex 分页参数
     * @param pageSize  分页参数
     * @param isRefresh 是否为下拉刷新
     */
    private void loadList(int keyword, int pageIndex, int pageSize, final boolean isRefresh) {
        // A pull-to-refresh (isRefresh true) skips the progress dialog; first and see-more loads
        // show it.
        if (!isRefresh)
            showProgress("获取列表中。。。", false, false);
        final CompeteListRequest<PromotionItem> request = CompeteApi.getCheckList(pageIndex, pageSize, keyword,
                AppCore.accountManager.getAccount().token);
        // ListLoadCallback gets the same paging values and the refresh flag as this request.
        request.setCallback(new ListLoadCallback(this, isRefresh, pageIndex, keyword, pageSize));
        ApiClient.getInstance().getRequestQueue().add(request);
    }

    /**
     * 根据时间段获取数据
     *
     * @param page
     * @param pageSize
     * @param isRefresh
     * @param showDialog
     */
    private void searchList(int page, int pageSize, final boolean isRefresh, boolean showDialog) {
        // The dialog shows unless this is a silent refresh; the search button passes isRefresh and
        // showDialog both true, so it still shows progress.
        if (!isRefresh || showDialog) showProgress("获取列表中。。。", false, false);
        // Sends the six date-part fields, so it searches whatever the picker last set, or today's
        // date by default.
        final CompeteRequest request =
                CompeteApi.searchCheckList(page, pageSize, startYear, startMonth, startDay, endYear, endMonth, endDay,
                        AppCore.accountManager.getAccount().token);
        request.setCallback(new SearchCallback(this, isRefresh, page, pageSize));
        ApiClient.getInstance().getRequestQueue().add(request);
    }

    /**
     * 日期选择对话框
     *
     * @param timePicker
     */
    private void showDatePicker(TextView timePicker) {
        // The dialog is created on first use and reused; show receives the tapped field so
        // onDateSelected can tell start from end.
        if (datePickerDialog == null) datePickerDialog = new DatePickerDialog(this);
        datePickerDialog.show(timePicker, this);
    }

    protected ArrayList<PromotionItem> parseList(Object jsonArray) {
        ArrayList<PromotionItem> list = new ArrayList<>();
        // A null input gives an empty list rather than null; each array element is turned back
        // into a string and mapped to PromotionItem by Gson.
        if (jsonArray != null) {
            Gson gson = new Gson();
            // Callers must pass a JSONArray; any other non-null type fails this cast.
            JSONArray arrayData = (JSONArray) jsonArray;
            for (int i = 0; i < arrayData.length(); i++) {
                list.add(gson.fromJson(arrayData.optJSONObject(i).toString(), PromotionItem.class));
            }
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start_time:
                showDatePicker(startTimeView);
                break;
            case R.id.tv_end_time:
                showDatePicker(endTimeView);
                break;
            case R.id.btn_checked_search:
                pageIndex = 1;
                // A field still showing its placeholder text means no date was picked, so the
                // search is blocked with a toast.
                if (startTimeView.getText().toString().equals(getResources().getString(R.string.text_start_time)) ||
                        endTimeView.getText().toString().equals(getResources().getString(R.string.text_end_time))) {
                    ToastUtil.showMessage("起始或者结束时间不能为空");
                    break;
                }
                searchList(pageIndex, pageSize, true, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDateSelected(TextView timePicker, String now) {
        // now needs at least ten characters in YYYY-MM-DD layout: characters 0–3 become the year,
        // 5–6 the month and 8–9 the day, and a shorter string makes substring throw. Any view
        // other than the start field updates the end date.
        if (timePicker != null) {
            if (timePicker.getId() == R.id.tv_start_time) {
                startYear = now.substring(0, 4);
                startMonth = now.substring(5, 7);
                startDay = now.substring(8, 10);
            } else {
                endYear = now.substring(0, 4);
                endMonth = now.substring(5, 7);
                endDay = now.substring(8, 10);
            }
        }
        // Picking a date only resets paging and sets dateChanged; no request is sent until the
        // search button is pressed.
        pageIndex = 1;
        dateChanged = true;
    }

    @Override
    public void onUploadStart(PromotionInfo item) {
        scheduleRefresh();
    }

    @Override
    public void onUploadProgress(PromotionInfo item, float percent) {
        scheduleRefresh();
    }

    @Override
    public void onUploadSuccess(PromotionInfo pi) {
        scheduleRefresh();
    }

    @Override
    public void onUploadFail(PromotionInfo pi) {
        scheduleRefresh();
    }

    /**
     * Every upload callback goes through uiHandler, created on the main thread in initViews, so
     * RefreshRunnable runs there whatever thread the call came from.
     */
    private void scheduleRefresh() {
        uiHandler.post(new RefreshRunnable(this));
    }
}
