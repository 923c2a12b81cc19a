/*
 * Launch screen that picks the first real screen by login state. With no logged-in account it
 * posts a one-second delayed task on mHandler that opens LoginActivity and finishes the splash.
 * With a logged-in account it starts UserInfoActivity at once, passing a UserInfo built from the
 * account.
 */
package cn.obbetor.market.promotion.activity.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.account.CustomerAccount;
import cn.obbetor.market.promotion.activity.login.LoginActivity;
import cn.obbetor.market.promotion.activity.review.UserInfoActivity;
import cn.obbetor.market.promotion.app.AppInfo;
import cn.obbetor.market.promotion.app.CustomerAppProxy;
import cn.obbetor.market.promotion.app.EDJApp;
import cn.obbetor.market.promotion.base.BaseActivity;
import cn.obbetor.market.promotion.constant.EDJConstant;
import cn.obbetor.market.promotion.network.api.UserInfo;
import cn.obbetor.market.promotion.utils.PreferencesUtils;

public class SplashActivity extends BaseActivity {

    private boolean mShouldUpdateGoogleService = false;

    /**
     * Created while the activity is constructed on the main thread, so its task runs there; it
     * carries only the delayed login launch, which onDestroy clears.
     */
    private final Handler mHandler = new Handler();



	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		hideTopBar();
		setView(R.layout.activity_splash);
		setup();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Left before the second is up, the login screen is not opened.
		mHandler.removeCallbacksAndMessages(null);
	}


	private void setup() {

		CustomerAppProxy.getProxy().getAccountManager();
		if (!CustomerAppProxy.getProxy().getAccountManager().isAccountLogin()) {
		    mHandler.postDelayed(new Runnable() {
                public void run() {
                    AppInfo.getAppVersion();
                    PreferencesUtils.getString(EDJApp.getInstance(), EDJConstant.VERSION_SAVE_KEY);
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(intent);
                    // finish takes the splash off the back stack, so pressing back in the login
                    // screen does not return here.
                    finish();
                };
            }, 1000);
		} else {
		    //账户登录，并等待客户的审核状态
		    CustomerAccount account = CustomerAppProxy.getProxy().getAccountManager().getAccount();
		    Intent intent = new Intent(this, UserInfoActivity.class);
		    // Only name is set, to the account's mobile; UserInfoActivity titles itself from tel
		    // and falls back to the account's mobile when tel is empty.
		    UserInfo info = new UserInfo();
		    info.name=account.getMobile();
		    // "userinfo" is the key UserInfoActivity.getArgs reads, and that screen fails on start
		    // without it.
		    intent.putExtra("userinfo", info);
	        startActivity(intent);
		}


	}
	

}
