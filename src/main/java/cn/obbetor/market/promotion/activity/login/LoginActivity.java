/*
 * Signs a user in with a phone number and a password or SMS code. The code button checks for an
 * 11-digit number, requests a code and starts a countdown that disables the button and relabels it
 * each second. An SMS observer registered between onStart and onStop writes codes it reports into
 * the password field. Login sends both fields, stores the returned id and phone as the current
 * account and opens UserInfoActivity with the response. startTimer, onTimer and stopTimer form a
 * self-rescheduling one-shot timer that shares mWaitingSeconds and getCount with the request
 * callbacks.
 */
package cn.obbetor.market.promotion.activity.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.obbetor.android.common.network.ApiJsonRequest;
import cn.obbetor.android.common.network.ApiObjectRequest;
import cn.obbetor.android.common.network.ApiRequest;
import cn.obbetor.android.common.network.EDJError;
import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.account.CustomerAccount;
import cn.obbetor.market.promotion.activity.review.UserInfoActivity;
import cn.obbetor.market.promotion.app.CustomerAppProxy;
import cn.obbetor.market.promotion.app.EDJApp;
import cn.obbetor.market.promotion.base.BaseActivity;
import cn.obbetor.market.promotion.network.api.RequestFactory;
import cn.obbetor.market.promotion.network.api.UserInfo;
import cn.obbetor.market.promotion.utils.AuthCodeReceiver;
import cn.obbetor.market.promotion.utils.ViewUtils;
import cn.obbetor.market.promotion.ui.view.EditTextWithDel;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    public static String TAG = "janeLoginActivity";
    EditTextWithDel mTelephoneText, mPasswordText;
    Button mLoginBtn, mBtnAuthCode;
    AuthCodeReceiver authCodeReceiver;
    private static final int WAITING_TIME = 60;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Time of the last back press that showed the exit hint; 0 until then, so the first press
     * always shows it.
     */
    private long mExitTime;
    /**
     * Main-thread handler that runs timer ticks and is also given to AuthCodeReceiver.
     */
    private Handler mHandler = new Handler();
    private int mWaitingSeconds = WAITING_TIME;
    /**
     * Number of code requests sent; once above 0 the button label uses get_auth_code_again.
     */
    private int getCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.login);
        initView();
    }

    private void initView() {
        showTopBar();
        showTitleImage(R.drawable.elogo);
        mTelephoneText = (EditTextWithDel) findViewById(R.id.et_telephone);
        mPasswordText = (EditTextWithDel) findViewById(R.id.et_password);
        mLoginBtn = (Button) findViewById(R.id.btn_account_login);
        mLoginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                afterClickLogin();
            }
        });

        mBtnAuthCode = (Button) findViewById(R.id.btn_auth_code);
        mBtnAuthCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Exactly 11 digits after trimming; anything else, including empty input, only
                // shows a toast and starts nothing.
                String num = mTelephoneText.getText().toString().trim();
                if (!num.matches("\\d{11}")) {
                    ViewUtils.showOnlyMessageToast(LoginActivity.this, "请输入正确的电话号码");
                    return;
                } else {
                    // Incremented before the request, so the error path and the countdown's end
                    // both see getCount above 0 and show the again label.
                    getCount++;
                    startTimer(1000);
                    ApiJsonRequest request = RequestFactory.creatGetAuthCode(mTelephoneText.getText().toString()
                            .trim());
                    request.setListener(new ApiRequest.ApiRequestListener<JSONObject>() {

                        @Override
                        public void onRequestSuccess(JSONObject response) {
                            try {

                                // throws if the response carries no auth code
                                response.getString("auth_code");

                                Log.d(TAG, "auth code received");

                                // The countdown keeps running: its next tick finds mWaitingSeconds
                                // at WAITING_TIME, disables the button again and counts down from
                                // 60.
                                mWaitingSeconds = WAITING_TIME;
                                mBtnAuthCode.setEnabled(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onRequestError(EDJError error) {
                            ViewUtils.showOnlyMessageToast(LoginActivity.this, ViewUtils.getErrorMessage(error));
                            // Stops the countdown at once and restores the button, so the user can
                            // ask for a new code immediately.
                            stopTimer();
                            mWaitingSeconds = WAITING_TIME;
                            mBtnAuthCode.setEnabled(true);
                            mBtnAuthCode.setTextColor(getResources().getColor(R.color.get_code_default_blue));
                            mBtnAuthCode.setText((getCount > 0) ? getString(R.string.get_auth_code_again) : getString(R.string.get_auth_code));
                        }
                    });
                    CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);

                }

            }
        });

    }

    private void afterClickLogin() {
        String telephoneStr = mTelephoneText.getText().toString().trim();
        final String passwordStr = mPasswordText.getText().toString().trim();
        // Inputs are trimmed, so whitespace-only counts as empty; the phone is checked first and
        // only the first empty field is reported.
        if (TextUtils.isEmpty(telephoneStr)) {
            ViewUtils.showOnlyMessageToast(this, getResources().getString(R.string.input_telephone));
        } else if (TextUtils.isEmpty(passwordStr)) {
            ViewUtils.showOnlyMessageToast(this, getResources().getString(R.string.input_password));
        } else {
            // Both request callbacks hide this dialog before doing anything else.
            showLoadingDialog(getString(R.string.logining), false, false);
            final ApiObjectRequest<UserInfo> request = RequestFactory.creatLoginRequest(telephoneStr, passwordStr);
            request.setListener(new ApiRequest.ApiRequestListener<UserInfo>() {

                @Override
                public void onRequestSuccess(final UserInfo response) {
                    hideLoadingDialog();
                    CustomerAccount account = new CustomerAccount();
                    // The account gets a fixed token literal; only id and mobile come from the
                    // response.
                    account.setToken("asdfasf");
                    account.setId(response.pid);
                    Log.e("Login", "Login" + response.pid);
                    account.setMobile(response.tel);
                    CustomerAppProxy.getProxy().getAccountManager().setAccount(account);
                    Intent infoIntent = new Intent(LoginActivity.this, UserInfoActivity.class);
                    // UserInfo travels as an Intent extra, so it must be Serializable or
                    // Parcelable; this activity is not finished, so back from UserInfoActivity
                    // returns here.
                    infoIntent.putExtra("userinfo", response);
                    LoginActivity.this.startActivity(infoIntent);
                }

                @Override
                public void onRequestError(EDJError error) {
                    hideLoadingDialog();
                    ViewUtils.showOnlyMessageToast(LoginActivity.this, ViewUtils.getErrorMessage(error));
                }
            });
            CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);

        }
    }

    private void stopTimer() {
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }

        if (null != mTimerTask) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Schedules one tick countDownInterval ms ahead; a previous timer is cancelled first so only
     * one tick is ever pending.
     */
    private void startTimer(int countDownInterval) {

        stopTimer();
        mTimer = new Timer("GET_VERIFYCODE");
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Posted to the main-thread handler because the tick updates the button.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        onTimer();
                    }
                });

            }
        };

        mTimer.schedule(mTimerTask, countDownInterval);
    }

    /**
     * Trace from 60: ticks a second apart label the button 60 down to 1, then the tick at 0
     * re-enables it, about 61 seconds after the click.
     */
    private void onTimer() {
        if (mTimer == null || mTimerTask == null) {
            return;
        }

        if (mWaitingSeconds == 0) {

            // Clearing the fields makes any tick still queued return early.
            stopTimer();
            mBtnAuthCode.setEnabled(true);
            mBtnAuthCode.setTextColor(getResources().getColor(R.color.get_code_default_blue));
            mBtnAuthCode.setText((getCount > 0) ? getString(R.string.get_auth_code_again) : getString(R.string.get_auth_code));
            mWaitingSeconds = WAITING_TIME;

        } else {
            mBtnAuthCode.setEnabled(false);
            mBtnAuthCode.setTextColor(getResources().getColor(R.color.get_code_loading_gray));
            mBtnAuthCode.setText(getString(R.string.get_auth_code_loading) + mWaitingSeconds);
            mWaitingSeconds--;
            startTimer(1000);

        }
    }

    private void registerVerifyCodeReceiver() {
        authCodeReceiver = new AuthCodeReceiver(this, mHandler);
        authCodeReceiver.setListener(new AuthCodeReceiver.AuthCodeListener() {

            @Override
            public void onReceiveAutoCode(String code) {

                mPasswordText.setText(code);
            }
        });
        Uri uri = Uri.parse("content://sms");
        LoginActivity.this.getContentResolver().registerContentObserver(uri, true, authCodeReceiver);
    }

    private void unregisterVerifyCodeReceiver() {
        // Requires onStart to have run, since authCodeReceiver is only created there.
        authCodeReceiver.setListener(null);
        getContentResolver().unregisterContentObserver(authCodeReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        registerVerifyCodeReceiver();

    }

    @Override
    public void onStop() {

        super.onStop();
        unregisterVerifyCodeReceiver();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown ends with the screen.
        stopTimer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Two back presses within 2000 ms exit the app through EDJApp; a single press only shows
        // the hint and records its time. Back is always consumed, so the default handling never
        // finishes the activity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(this, getString(R.string.try_again_exit), Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                EDJApp.getInstance().exit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
