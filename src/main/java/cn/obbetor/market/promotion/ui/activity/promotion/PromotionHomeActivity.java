/*
 * Home screen for store promotions: it shows four status counts, a create button and, for drivers
 * with matter access, an entry to matter search. The count of unuploaded promotions comes from
 * local storage, while the promotion list and the statistics are requested over the network with
 * callbacks bound to this activity. onCreate loads with a progress dialog and onResume reloads
 * silently, so first display sends two list requests. Between onStart and onStop the activity is
 * on the event bus: promotion changes reload the data, and matter counts update the entry text on
 * the main thread.
 */
package cn.obbetor.market.promotion.ui.activity.promotion;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.core.config.EnvConfig;
import cn.obbetor.android.core.net.ApiRequest;
import cn.obbetor.android.core.net.BaseRequest;
import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.api.CompeteApi;
import cn.obbetor.market.promotion.api.storage.local.PromotionManager;
import cn.obbetor.market.promotion.app.AppContext;
import cn.obbetor.market.promotion.common.event.MatterCountEvent;
import cn.obbetor.market.promotion.common.event.PromotionChangeEvent;
import cn.obbetor.market.promotion.model.entity.DriverInfo;
import cn.obbetor.market.promotion.model.entity.PromotionListResult;
import cn.obbetor.market.promotion.network.ApiClient;
import cn.obbetor.market.promotion.ui.activity.BaseActivity;
import cn.obbetor.market.promotion.ui.activity.promotion.create.CreateActivity;

/**
 * 门店推广活动
 */
public class PromotionHomeActivity extends BaseActivity implements android.view.View.OnClickListener {

    /**
     * The only dialog id built by onCreateDialog; any other id falls through to the base class.
     */
    private final static int DIALOG_TIME_WRONG = 1;

    TextView infoText;

    Button createButton;

    TextView uploadNumberText;

    /**
     * Indexes 0 to 3 are unuploaded, waiting for review, reviewed and review failed, in the order
     * initViews fills them; the same index is given to each slot's click listener.
     */
    LinearLayout[] itemLayouts = new LinearLayout[4];

    /**
     * 状态数量列表
     */
    TextView[] itemCounts = new TextView[4];

    /**
     * 物料提示
     */
    LinearLayout matterEnterLayout;

    TextView matterEnterText;

    private long timestamp;

    long startTime = System.currentTimeMillis();

    TextView environmentText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.user_info);

        this.initViews();

        loadPromotionData(false);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Silent, so coming back from other screens refreshes the counts without a progress
        // dialog.
        loadPromotionData(true);

        DriverInfo driver = AppContext.accountManager.getDriver();
        // Matter state is refreshed only under the same permission check that makes the entry
        // visible in initViews.
        if (driver != null && driver.permission != null && driver.permission.hasMatterAccess()) {
            refreshMatterState();
        }

        loadPromotionSummary();

        // The server type text is set, but the view stays hidden.
        if (environmentText != null) {
            String serverType = EnvConfig.getInstance().getServer().getType();

            environmentText.setText(serverType);
            environmentText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registering in onStart and unregistering in onStop limits event delivery to the time the
        // activity is visible.
        AppContext.eventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        AppContext.eventBus.unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llayout_matter_enter:
                //跳转到物料搜索
                AppContext.navigator.getMatterSearchPage().startActivity(this);
                break;
            case R.id.btn_create_promotion:
                startActivity(new Intent(this, CreateActivity.class));
                break;
        }
    }

    /**
     * 刷新所有列表数据
     *
     * @param slient 是否静默刷新（不显示加载框）
     */
    private void loadPromotionData(boolean slient) {

        // The dialog is shown only when not silent. Without a driver no request is made, so the
        // dialog is dismissed at once.
        if (!slient) {
            showProgress("数据加载中", false, false);
        }

        // 获取待上传数量
        int unupload = PromotionManager.getInstance().getUnuploadedList().size();
        // The first slot is filled at once from local storage, independent of the network request.
        itemCounts[0].setText(String.valueOf(unupload));

        DriverInfo driver = AppContext.accountManager.getDriver();
        if (driver != null) {
            // The list is queried by driver id, so nothing is sent when no driver is logged in.
            ApiRequest<PromotionListResult> apiRequest = CompeteApi.getPromotionList(driver.id);// 获取推广活动的列表
            apiRequest.setCallback(new PromotionInfoCallback(PromotionHomeActivity.this));
            ApiClient.getInstance().getRequestQueue().add(apiRequest);
        } else {
            dismissProgress();
        }

    }

    /**
     * 刷新物料申领状态
     */
    private void refreshMatterState() {
        AppContext.logisticsStore.refresh();
    }

    private void initViews() {


        this.matterEnterLayout = (LinearLayout) findViewById(R.id.llayout_matter_enter);
        this.matterEnterText = (TextView) findViewById(R.id.txt_matter_enter);

        createButton = (Button) findViewById(R.id.btn_create_promotion);
        createButton.setOnClickListener(this);

        uploadNumberText = (TextView) findViewById(R.id.tv_upload_number);
        itemLayouts[0] = (LinearLayout) findViewById(R.id.info_item_suit_nupload);
        itemLayouts[1] = (LinearLayout) findViewById(R.id.info_item_wait_for_check);
        itemLayouts[2] = (LinearLayout) findViewById(R.id.info_item_has_checked);
        itemLayouts[3] = (LinearLayout) findViewById(R.id.info_item_check_failed);

        // Each item layout must contain a tv_info_item_count view, because loadPromotionData
        // writes to itemCounts[0] right after initViews.
        for (int i = 0; i < 4; i++) {
            itemCounts[i] = (TextView) itemLayouts[i].findViewById(R.id.tv_info_item_count);
        }

        setLeftButtonBackground(R.drawable.tool_bar_back_icon);
        leftButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                PromotionHomeActivity.this.finish();
            }

        });
        setTitle("门店推广");

        for (int i = 0; i < 4; i++) {
            // The index i tells the listener which status slot was tapped, matching the order of
            // itemLayouts.
            itemLayouts[i].setOnClickListener(new OnPromotionStatusCick(this, i));
        }

        // 是否显示物料查询菜单
        DriverInfo driver = AppContext.accountManager.getDriver();
        // A null driver, a null permission or a false hasMatterAccess hides the entry, so the
        // entry gets a click listener only when it is shown.
        if (!(driver != null && driver.permission != null && driver.permission.hasMatterAccess())) {
            // 关闭物料搜索提示
            matterEnterLayout.setVisibility(View.GONE);
        } else {
            matterEnterLayout.setVisibility(View.VISIBLE);
            matterEnterLayout.setOnClickListener(this);
        }

        environmentText = (TextView) findViewById(R.id.tv_environment_text);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onPromotionChanged(PromotionChangeEvent event) {
        // A silent reload, because this event arrives while the user is already on the screen.
        loadPromotionData(true);
    }

    /**
     * 物料所有权变更事件
     */
    @Event(runOn = ThreadType.MAIN)
    public void onMatterCount(MatterCountEvent event) {
        this.showMatterCount(event.getData());
    }

    /**
     * 显示所有权数量
     */
    private void showMatterCount(int count) {

        // Example: a count of 3 formats text_matter_enter with 3; a count of 0 or below uses the
        // other string, which takes no argument.
        String text = count > 0 ? String.format(getString(R.string.text_matter_enter), count) : getString(R.string.text_matter_zreo_enter);

        // 显示部分高亮
        this.matterEnterText.setText(Html.fromHtml(text));

    }

    private void loadPromotionSummary() {

        // Unlike the list, the statistics request does not depend on the driver and is sent even
        // when no one is logged in.
        BaseRequest apiRequest = CompeteApi.getPromotionStatistics();
        apiRequest.setResponseListener(new PromotionCountCallback(this));
        ApiClient.getInstance().getRequestQueue().add(apiRequest);
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog = null;

        // Only DIALOG_TIME_WRONG is built here. It cannot be cancelled, so its one button, which
        // opens the system date settings, is the only way out.
        if (id == DIALOG_TIME_WRONG) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.current_time_wrong_message));

            builder.setNegativeButton(getString(R.string.current_time_set), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                    dialog.dismiss();
                }
            });
            builder.setCancelable(false);
            dialog = builder.create();

        } else {
            dialog = super.onCreateDialog(id);
        }

        return dialog;

    }

}
