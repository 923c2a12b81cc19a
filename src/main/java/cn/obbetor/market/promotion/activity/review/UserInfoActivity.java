/*
 * Home screen after login: it shows four promotion counts, a monthly upload total and the
 * account's phone as the title, and leads to the create, settings and per-status list screens.
 * onCreate reads the "userinfo" extra, binds the views, then calls getData. getData writes the
 * local not-uploaded count at once and fills the three review counts and the monthly total when
 * the server request returns. getData runs again on every onResume and whenever a
 * PromotionBaseModel event arrives on the shared event bus, which the activity is registered on
 * only between onStart and onStop. A second back press within two seconds exits the whole app.
 */
package cn.obbetor.market.promotion.activity.review;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbetor.android.common.network.ApiObjectRequest;
import cn.obbetor.android.common.network.ApiRequest;
import cn.obbetor.android.common.network.EDJError;
import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.account.CustomerAccount;
import cn.obbetor.market.promotion.activity.Settings.SettingActivity;
import cn.obbetor.market.promotion.activity.createPromotion.CreateActivity;
import cn.obbetor.market.promotion.activity.promotionInfo.PromotionInfoActivity;
import cn.obbetor.market.promotion.app.CustomerAppProxy;
import cn.obbetor.market.promotion.app.EDJApp;
import cn.obbetor.market.promotion.base.BaseActivity;
import cn.obbetor.market.promotion.database.EDJDataBaseHelper;
import cn.obbetor.market.promotion.database.PromotionBaseModel;
import cn.obbetor.market.promotion.network.api.PromoteFourInfo;
import cn.obbetor.market.promotion.network.api.RequestFactory;
import cn.obbetor.market.promotion.network.api.UserInfo;
import cn.obbetor.market.promotion.upgrade.UpgradeManager;
import cn.obbetor.market.promotion.utils.ViewUtils;

import com.squareup.otto.Subscribe;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    Button createButton;
    TextView mSettingText;
    LinearLayout mCheckInfos[] = new LinearLayout[4];
    TextView mPromoteNumText[] = new TextView[4];
    TextView mUploadNumText;
    UserInfo mUserInfo;//用户信息

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: initView reads mUserInfo, which getArgs sets, and getData writes into the
        // TextViews that initView looks up, so these calls cannot be reordered.
        setView(R.layout.user_info);
        getArgs();
        initView();
        UpgradeManager.checkAndNotify(this);

        getData(false);
    }

    private void getArgs() {
        // Whoever starts this activity must supply the "userinfo" extra; if it is missing,
        // mUserInfo is null and initView fails when it reads the tel field.
        mUserInfo = (UserInfo) getIntent().getSerializableExtra("userinfo");
    }

    /**
     * isResume only decides whether the blocking loading dialog is shown; both callbacks hide it
     * either way. onResume also calls this right after onCreate, so a fresh start enqueues the
     * count request twice.
     */
    private void getData(boolean isResume) {
        if (!isResume) {
            showLoadingDialog("数据加载中", false, false);
        }
        //获取未上传的营销信息数量

        int numNotUpload = EDJDataBaseHelper.getInstance().getAllUploadPromotions().size();
        // Slot 0 is filled synchronously from the local database before the network request, so it
        // is updated even when the request fails.
        mPromoteNumText[0].setText(String.valueOf(numNotUpload));
        CustomerAccount account = CustomerAppProxy.getProxy().getAccountManager().getAccount();
        // The request is keyed by the logged-in account's id.
        ApiObjectRequest<PromoteFourInfo> request = RequestFactory.creatGetPromoteNumRequest(account.getId());
        request.setListener(new ApiRequest.ApiRequestListener<PromoteFourInfo>() {
            public void onRequestSuccess(PromoteFourInfo response) {
                // Slots 1 to 3 map to Pending, Pended and PendFaild, in the same order as the
                // mCheckInfos rows whose index is passed to PromotionInfoActivity.
                mPromoteNumText[1].setText(String.valueOf(response.Pending));
                mPromoteNumText[2].setText(String.valueOf(response.Pended));
                mPromoteNumText[3].setText(String.valueOf(response.PendFaild));
                // upload_number is a format pattern whose placeholder String.format fills with
                // numMounth.
                String totalUpload = getResources().getString(R.string.upload_number);
                totalUpload = String.format(totalUpload, response.numMounth);
                mUploadNumText.setText(totalUpload);
                hideLoadingDialog();
            }

            public void onRequestError(EDJError error) {
               hideLoadingDialog();
               // On error the counts keep their previous values; the only feedback is a toast with
               // the message from ViewUtils.
               ViewUtils.showOnlyMessageToast(UserInfoActivity.this, ViewUtils.getErrorMessage(error));
            };
        });
        CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);
    }

    private void initView() {
        //初始化控件
        createButton = (Button) findViewById(R.id.btn_create_promotion);
        createButton.setOnClickListener(this);

        mUploadNumText = (TextView) findViewById(R.id.tv_upload_number);

        mCheckInfos[0] = (LinearLayout) findViewById(R.id.info_item_suit_nupload);
        mCheckInfos[1] = (LinearLayout) findViewById(R.id.info_item_wait_for_check);
        mCheckInfos[2] = (LinearLayout) findViewById(R.id.info_item_has_checked);
        mCheckInfos[3] = (LinearLayout) findViewById(R.id.info_item_check_failed);
        //初始化控件状态的数量值TextView
        for (int i = 0; i < 4; i++) {
            // Every status row has a child with the same id, tv_info_item_count, so the lookup is
            // scoped to the row rather than to the whole activity.
            mPromoteNumText[i] = (TextView) mCheckInfos[i].findViewById(R.id.tv_info_item_count);
        }
        //初始化顶部导航栏
        setBtnText("", getString(R.string.setting_title));
        String name = mUserInfo.tel;
        // isEmpty treats null and "" alike, and in either case the logged-in account's mobile
        // becomes the title.
        if(TextUtils.isEmpty(name)){
            CustomerAccount account = CustomerAppProxy.getProxy().getAccountManager().getAccount();
            name = account.getMobile();
        }
        setTopTopic(name);
        btnRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(UserInfoActivity.this, SettingActivity.class);
                // The same UserInfo is passed on under the same key, so SettingActivity gets what
                // this screen received.
                intent.putExtra("userinfo", mUserInfo);
                startActivity(intent);
            }
        });
        //初始化点击监听
        for (int i = 0; i < 4; i++) {
            // i is copied into a final local so each listener keeps its own row number from 0 to
            // 3, which PromotionInfoActivity receives as "checkTpye".
            final int index = i;
            mCheckInfos[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(UserInfoActivity.this, PromotionInfoActivity.class);
                    intent.putExtra("checkTpye", index);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_create_promotion: {
                Intent intent = new Intent(this, CreateActivity.class);
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * Time of the last back press that showed the toast; it starts at 0, so the first press always
     * finds more than 2000 ms elapsed.
     */
    private long mExitTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = false;
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            // Example: a press at t=10,000 ms shows the toast and stores 10,000. A press at 11,500
            // (1,500 ms later) exits, while a press at 12,500 shows the toast again and restarts
            // the window. Back is consumed in both cases; other keys go to the superclass.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {

                EDJApp.getInstance().exit();
            }
            bRet = true;
        } else {
            bRet = super.onKeyDown(keyCode, event);
        }
        return bRet;
    }

    @Subscribe
    public void onGetModelStatusChangeEvent(PromotionBaseModel event) {
        // Otto delivers each posted PromotionBaseModel here while the activity is registered; the
        // event's content is ignored and all counts are reloaded without a dialog.
        getData(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        getData(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with register in onStart, so a hidden activity gets no refresh events and does not
        // stay registered on the shared bus.
        CustomerAppProxy.getProxy().getEventBus().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        CustomerAppProxy.getProxy().getEventBus().register(this);
    }

}
