/*
 * Lists promotions for one review state, chosen by the "checkTpye" extra. State 0 reads promotions
 * that are not yet uploaded from the local database and offers an upload-all button. States 1 to 3
 * load pages from the server with type mCheckStatus - 1, support pull-to-refresh and have a
 * see-more footer. The list stays in step with changes made elsewhere through Otto subscribers,
 * which only fire between onStart and onStop, and through the static deleteId, which onResume
 * checks. sHandler lets other code post a deletion by id as a Message.
 */
package cn.obbetor.market.promotion.activity.promotionInfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.obbetor.android.common.network.ApiArrayRequest;
import cn.obbetor.android.common.network.ApiRequest;
import cn.obbetor.android.common.network.EDJError;
import cn.obbetor.android.common.network.EDJNetworkError;
import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.account.CustomerAccount;
import cn.obbetor.market.promotion.activity.adapter.CheckAdapter;
import cn.obbetor.market.promotion.app.CustomerAppProxy;
import cn.obbetor.market.promotion.base.BaseActivity;
import cn.obbetor.market.promotion.database.EDJDataBaseHelper;
import cn.obbetor.market.promotion.database.PromotionBaseModel;
import cn.obbetor.market.promotion.network.UploadImageManager;
import cn.obbetor.market.promotion.network.api.PromoteDetail;
import cn.obbetor.market.promotion.network.api.PromoteInfo;
import cn.obbetor.market.promotion.network.api.RequestFactory;
import cn.obbetor.market.promotion.ui.view.RefreshableView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class PromotionInfoActivity extends BaseActivity {
    ListView mListView;

    RefreshableView mRefreshableView;

    TextView mSeeMore;

    LinearLayout mSeeMoreLayout;
    public static PromotionBaseModel promotionBaseModel;

    /**
     * Starts negative; onResume only filters when deleteId is above zero, so nothing is removed
     * until a delete has succeeded.
     */
    public static int deleteId = -5;

    /**
     * PER_PAGE is the threshold for deciding whether more pages exist, and PAGE_SIZE is the page
     * size sent in the request; both are 10, so a full page means there may be more.
     */
    private final int PER_PAGE = 10;

    private final int PAGE_SIZE = 10;

    private int mCheckStatus;

    private CheckAdapter mAdapter;

    private Handler mHandler;

    private List<PromoteInfo> mInfos = new ArrayList<PromoteInfo>();

    private List<PromotionBaseModel> mModels = new ArrayList<PromotionBaseModel>();

    /**
     * The next page to request; it goes up after each successful load and goes back to 1 on
     * pull-to-refresh.
     */
    private int mPage = 1;

    // 是否还有更多
    private boolean mHasMore = true;

    /**
     * A message with a positive arg1 is turned into a PromoteDetail carrying only that id and
     * posted on the event bus, which reaches onDelete in a registered instance. An arg1 of zero or
     * below is ignored.
     */
    public static Handler sHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.e("createType", "createTypeSsssssww");
            if (msg.arg1 > 0) {
                Log.e("createType", "createTypeSssssswwsss");

                PromoteDetail promoteDetail = new PromoteDetail();
                promoteDetail.id = msg.arg1;
                CustomerAppProxy.getProxy().getEventBus().post(promoteDetail);
                Log.e("xuefengFailedreupload", "dsafdaf");
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.promotion_infos_layout);

        View footer = LayoutInflater.from(this).inflate(R.layout.promotion_list_footer, null);
        // A missing extra defaults to 0, the list of promotions that are not yet uploaded.
        mCheckStatus = getIntent().getIntExtra("checkTpye", 0);
        initView(footer);
    }

    /**
     * Branches on mCheckStatus, not on its argument. Only case 0 loads anything, replacing mModels
     * with the database list and showing it; the other states fill the list through
     * getPromoteInfoList instead.
     */
    private void getArgs(int status) {
        mInfos.clear();
        mModels.clear();
        switch (mCheckStatus) {
            case 0:// 未上传
                mModels = EDJDataBaseHelper.getInstance().getAllUploadPromotions();
                mAdapter.setDataAndNotify(mModels);

                break;

            case 1:// 待审核
                break;
            case 2:// 审核通过
                break;
            case 3:// 退回修改
                break;
        }

    }

    @Subscribe
    public void onGetModelStatusChangeEvent(PromotionBaseModel model) {
        if (model == null) {
            btnRight.setVisibility(View.GONE);

        } else {
            switch (mCheckStatus) {
                case 0: {

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mModels = EDJDataBaseHelper.getInstance().getAllUploadPromotions();
                            mAdapter.setDataAndNotify(mModels);
                        }
                    }, 500L);

                    break;
                }
                case 1:// 待审核
                    break;
                case 2:// 审核通过
                    break;
                case 3:// 退回修改
                    break;
            }

        }

    }

    /**
     * CheckAdapter posts 5 when the list it shows has become empty; Otto delivers it as an
     * Integer. Handing the empty list back to the adapter would post again, endlessly.
     */
    @Subscribe
    public void onGetModelStatusChangeEvent(Integer responsePid) {
        btnRight.setVisibility(View.GONE);
    }

    @Subscribe
    public void onDelete(PromoteDetail detail) {
        Log.d("detaildelete", "" + detail.id);
        for (PromoteInfo item : mInfos) {
            if (item.id == detail.id) {
                Log.d("detaildeleteSuccess", "" + detail.id);
                // Breaking right after the removal ends the for-each loop before its iterator
                // advances again, so the list is not read after it has changed; only the first
                // entry with a matching id is removed.
                mInfos.remove(item);
                mAdapter.setDataAndNotify(mInfos);
                break;

            }
        }
    }

    @SuppressWarnings("unchecked")
    private void initView(View view) {
        mRefreshableView = (RefreshableView) findViewById(R.id.rf_promotion_infos);
        mHandler = new Handler();
        mAdapter = new CheckAdapter(this);
        mListView = (ListView) findViewById(R.id.listview);
        // The footer and the see-more views are set up only for server-backed states; in state 0
        // mSeeMoreLayout and mSeeMore stay null and pull-to-refresh is locked instead.
        if (mCheckStatus != 0) {
            mListView.addFooterView(view);
            view.setVisibility(View.GONE);
            mSeeMore = (TextView) findViewById(R.id.tv_see_more);
            mSeeMoreLayout = (LinearLayout) findViewById(R.id.ll_see_more);

            mSeeMoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mHasMore) {
                        // A click requests mPage, the page after the last one loaded, and appends
                        // it to the list instead of replacing it.
                        getPromoteInfoList(mCheckStatus - 1, mPage, PAGE_SIZE, false);
                    }
                }
            });
        }else{
            mRefreshableView.setPullLocked(true);
        }
        mListView.setAdapter(mAdapter);
        mRefreshableView.setRefreshListener(new RefreshableView.RefreshListener() {
            @Override
            public void onRefresh() {
                mPage = 1;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The request is started on the main thread, whatever thread calls
                        // onRefresh; isRefresh makes the success handler clear the old list first
                        // and skip the loading dialog.
                        getPromoteInfoList(mCheckStatus - 1, mPage, PAGE_SIZE, true);
                    }
                });
            }
        }, 2);
        switch (mCheckStatus) {
            case 0:// 未上传
                getArgs(mCheckStatus);
                setTopTopic(getString(R.string.not_upload));
                btnRight.setText("全部上传");
                btnRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("uploadAll", "dsafsadfsd");
                        UploadImageManager.getInstance().uploadModels();
                    }
                });
                // The upload-all button is shown only when the database returned at least one
                // model at creation time.
                if (mModels.size() > 0) {
                    btnRight.setVisibility(View.VISIBLE);
                }
                break;
            case 1:// 待审核
                getPromoteInfoList(mCheckStatus - 1, mPage, PAGE_SIZE, false);
                setTopTopic(getString(R.string.wait_for_check));
                break;
            case 2:// 审核通过
                getPromoteInfoList(mCheckStatus - 1, mPage, PAGE_SIZE, false);
                setTopTopic(getString(R.string.check_successed));
                break;
            case 3:// 退回修改
                getPromoteInfoList(mCheckStatus - 1, mPage, PAGE_SIZE, false);
                setTopTopic(getString(R.string.check_failed));
                break;
            default:
                break;
        }
    }

    private void getPromoteInfoList(final int type, final int page, final int perPage,
            final boolean isRefresh) {
        // Loading from scratch shows a blocking dialog; a refresh relies on the pull indicator
        // instead.
        if (!isRefresh) {
            showLoadingDialog("获取列表中。。。", false, false);
        }
        CustomerAccount account = CustomerAppProxy.getProxy().getAccountManager()
                .getAccount();
        ApiArrayRequest<PromoteInfo> request = RequestFactory.creatGetPromotionListRequest(page,
                perPage, type, account.getId());
        request.setListener(new ApiRequest.ApiRequestListener<ArrayList<PromoteInfo>>() {
            @Override
            public void onRequestSuccess(ArrayList<PromoteInfo> response) {
                Log.d("promotionInfoActivity", "request" + response.size());
                hideEmptyView();
                if (isRefresh) {
                    mInfos.clear();
                }
                mInfos.addAll(response);
                // An empty first page locks pull-to-refresh.
                if (page == 1 && response.size() == 0) {
                    mRefreshableView.setPullLocked(true);
                }
                for (PromoteInfo item : response) {
                    // Each new item gets checkStatus = type + 1, which matches mCheckStatus, so
                    // type 0 marks items with 1. The objects are already in mInfos, so the adapter
                    // sees the value.
                    item.checkStatus = type + 1;
                }
                mAdapter.setDataAndNotify(mInfos);
                hideLoadingDialog();
                mPage++;
                if (mRefreshableView != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshableView.finishRefresh();
                        }
                    });
                }

                // Example: a response of 10 items keeps see-more visible, while 7 items sets
                // mHasMore to false and hides the footer, which also stops further clicks from
                // requesting pages.
                if (response.size() < PER_PAGE) {
                    mHasMore = false;
                    mSeeMoreLayout.setEnabled(false);
                    mSeeMore.setText(R.string.no_more_promotion);
                    mSeeMoreLayout.setVisibility(View.GONE);
                } else {
                    mHasMore = true;
                    mSeeMoreLayout.setEnabled(true);
                    mSeeMore.setText(R.string.see_more);
                    mSeeMoreLayout.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onRequestError(EDJError error) {
                // Only a network error on the first page shows the retry view, which repeats the
                // same request when tapped; other errors just close the dialog and the refresh
                // indicator.
                if (error instanceof EDJNetworkError && page == 1) {
                    showEmptyView(getResources().getString(R.string.network_error_emptyview),
                            R.drawable.try_agin_net_error);
                    emptyView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getPromoteInfoList(type, page, perPage, false);
                        }
                    });
                }
                hideLoadingDialog();
                if (mRefreshableView != null) {
                    mRefreshableView.finishRefresh();
                }
            }
        });
        CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);
    }

    @Override
    public void onResume() {
        super.onResume();
        // State 0 reloads from the database on every resume. For the server states, every entry
        // whose id equals deleteId is collected first and then removed with removeAll, so the list
        // is not changed while it is being iterated.
        switch (mCheckStatus) {
            case 0:
                mModels = EDJDataBaseHelper.getInstance().getAllUploadPromotions();
                mAdapter.setDataAndNotify(mModels);
                break;
            case 1:
            case 2:
            case 3:
                if (deleteId > 0) {
                    List<PromoteInfo> currentInfos = new ArrayList<PromoteInfo>();

                    for (PromoteInfo item : mInfos) {
                        if (item.id == deleteId) {
                            currentInfos.add(item);
                        }
                    }
                    mInfos.removeAll(currentInfos);
                    mAdapter.setDataAndNotify(mInfos);

                }
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // After unregistering, onDelete and the model subscribers stop receiving events; a
        // deletion made while this screen is stopped is picked up through deleteId in onResume
        // instead.
        CustomerAppProxy.getProxy().getEventBus().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        CustomerAppProxy.getProxy().getEventBus().register(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("xuefenglog", "onkeydown");
        // Back closes any loading dialog before finishing. Returning true consumes every key,
        // including those other than back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            hideLoadingDialog();
            finish();
        }

        return true;
    }
}
