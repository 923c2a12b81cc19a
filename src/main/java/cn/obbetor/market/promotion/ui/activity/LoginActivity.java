/*
 * Runs the phone-number login screen, which handles both password login and fetching an SMS auth
 * code. attemptLogin checks the fields and hands the number and password to the account manager.
 * The results come back through the event bus as LoginEvent and AuthCodeEvent, and both handlers
 * run on the main thread. The auth-code button's countdown works as a chain: a one-shot Timer
 * posts a tick to handler, and each tick schedules the next one. The timer and timerTask fields
 * are shared between these methods, and clearing them is what stops the chain. An SMS content
 * observer is registered only between onStart and onStop.
 */
package cn.obbetor.market.promotion.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.env.config.EnvironmentManager;
import cn.obbetor.market.base.app.Application;
import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.core.Managers;
import cn.obbetor.market.promotion.event.model.AuthCodeEvent;
import cn.obbetor.market.promotion.event.model.LoginEvent;
import cn.obbetor.market.promotion.ui.view.EditTextWithDel;
import cn.obbetor.market.promotion.util.MessageUtil;
import cn.obbetor.market.promotion.util.SmsObserver;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 登陆界面 Activity
 */
@ViewMapping(R.layout.login)
public class LoginActivity extends BaseActivity {

    private static String TAG = "LoginActivity";

    /**
     * 手机号码输入框
     */
    @ViewMapping(R.id.et_telephone)
    EditTextWithDel telephoneEdit;

    /**
     * 密码输入框
     */
    @ViewMapping(R.id.et_password)
    EditTextWithDel passwordEdit;

    /**
     * 登陆按钮
     */
    @ViewMapping(R.id.btn_account_login)
    Button loginButton;

    /**
     * Its enabled state, colour and text are set by tickCountdown, resetAuthCodeButton and
     * onAuthCodeResult, and its clicks go to AuthCodeClickListener.
     */
    @ViewMapping(R.id.btn_auth_code)
    Button authCodeButton;

    /**
     * onResume writes the current environment name into this view and then sets it to GONE, so the
     * text is never shown.
     */
    @ViewMapping(R.id.tv_environment_text)
    private TextView environmentText;

    /**
     * A new observer is created in every onStart and unregistered in onStop, so it only listens
     * while the screen is visible.
     */
    private SmsObserver smsObserver;

    /**
     * Both fields are non-null while the countdown is live, and tickCountdown checks both. Setting
     * them to null in cancelCountdown is what makes a tick that was already posted to handler do
     * nothing.
     */
    private Timer timer;
    private TimerTask timerTask;

    private final static int countdownSeconds = 60;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addMappedView();
        initViews();
        Managers.eventBus.register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        registerSmsObserver();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (environmentText != null) {
            environmentText.setText(EnvironmentManager.getInstance().getCurrent().getName());
            environmentText.setVisibility(View.GONE);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterSmsObserver();
    }

    @Override
    protected void onDestroy() {
        Managers.eventBus.unregister(this);
        // The countdown ends with the screen.
        cancelCountdown();
        super.onDestroy();
    }

    /**
     * 监听Back键按下事件: 2秒内再次按下时退出应用. 返回true表示已处理该事件.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // lastBackTime starts at 0, so the first press always shows the toast. A second press
            // within 2000 ms exits the app, and a press 2500 ms later shows the toast again and
            // starts a new window.
            if (System.currentTimeMillis() - lastBackTime > 2000) {
                Toast.makeText(this, getString(R.string.try_again_exit),
                        Toast.LENGTH_SHORT).show();
                lastBackTime = System.currentTimeMillis();
            } else {
                Application.getInstance().exitApp();
            }
            // The key is consumed in both branches, so the default back action of finishing the
            // activity never runs.
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    private long lastBackTime;

    /**
     * 初始化View
     */
    private void initViews() {

        this.showNaviBar();
        this.setTitle("e地推");

        telephoneEdit.setNoSpaceLengthFilter(true, 11);
        telephoneEdit.setTextFilter();

        passwordEdit.setNoSpaceFilter(true);
        passwordEdit.setTextFilter();

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        authCodeButton.setOnClickListener(new AuthCodeClickListener(this));
        // Both fields share one textWatcher instance. It is built as a field initializer, so it
        // already exists before onCreate calls this method.
        telephoneEdit.addTextChangedListener(this.textWatcher);
        passwordEdit.addTextChangedListener(this.textWatcher);
    }

    @Event(runOn = ThreadType.MAIN)
    private void onAuthCodeResult(AuthCodeEvent event) {
        // An empty message means success. Setting countdown back to 60 means a running countdown
        // continues from 60: its next tick disables the button again and shows 60s.
        countdown = countdownSeconds;
        authCodeButton.setEnabled(true);
        String msg = event.getData();
        if (TextUtils.isEmpty(msg)) {
            passwordEdit.setFocusable(true);
            passwordEdit.setFocusableInTouchMode(true);
            passwordEdit.requestFocus();
        } else {
            ToastUtil.showMessage(msg);
            // On failure the countdown is cancelled, so the button stays enabled and no pending
            // tick changes its text.
            resetAuthCodeButton();
        }
    }


    /**
     * 重置验证码按钮.
     */
    final void resetAuthCodeButton() {
        // The cancel comes first so that a tick already posted to handler finds timer set to null
        // and cannot overwrite the text set below.
        cancelCountdown();
        authCodeButton.setTextColor(this.getResources().getColor(R.color.color_09a6ed));
        authCodeButton.setText(sentCount > 0 ? getString(R.string.get_auth_code_again) : getString(R.string.get_auth_code));
    }

    @Event(runOn = ThreadType.MAIN)
    private void onLoginResult(LoginEvent event) {
        String msg = event.getData();
        // As with auth codes, an empty message means success. The progress dialog opened by
        // attemptLogin is dismissed in both branches.
        if (TextUtils.isEmpty(msg)) {
            dismissProgress();
            // 登陆成功
            Managers.navigator.mainPage(Managers.accountManager.getUser()).startActivity(LoginActivity.this);

            // Finishing here means back from the main page does not return to login.
            this.finish(); // 结束登录界面
        } else {
            dismissProgress();
            MessageUtil.showMessage(this, msg);
        }
    }

    /**
     * 如果验证通过，进行登陆操作. 如果验证失败，弹出错误提示
     */
    final void attemptLogin() {

        // Values are trimmed, so a field holding only spaces counts as empty and triggers the
        // matching prompt.
        final String telephone = telephoneEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString().trim();

        // 手机号码或者密码为空时给与对应的提示
        if (TextUtils.isEmpty(telephone)) {
            MessageUtil.showMessage(LoginActivity.this, getResources().getString(R.string.input_telephone));
        } else if (TextUtils.isEmpty(password)) {
            MessageUtil.showMessage(LoginActivity.this, getResources().getString(R.string.input_password));
        } else {
            // 提交登陆
            final boolean indeterminate = false;
            final boolean cancelable = false;
            // The progress dialog cannot be cancelled and is dismissed only in onLoginResult. This
            // method does not wait for the login outcome.
            showProgress(getString(R.string.logining), indeterminate, cancelable);
            Managers.accountManager.login(telephone, password);
        }
    }

    /**
     * EditTextWatcher 用于登陆界面的输入框变化时更改登陆按钮的可用情况的Watcher 输入框有内容的时候才可使用登陆按钮
     */
    private TextWatcher textWatcher = new LoginTextWatcher(this);

    /**
     * A second call is harmless because both fields are already null. Cancelling the Timer also
     * ends its background thread.
     */
    private void cancelCountdown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * 计时任务调度.
     *
     * @param delay 延迟毫秒数
     */
    final void startCountdown(int delay) {
        // Every call replaces the previous Timer, so at most one tick is pending at any time.
        cancelCountdown();

        // The schedule runs once. Repetition comes from tickCountdown calling startCountdown(1000)
        // again.
        timer = new Timer("GET_VERIFYCODE");
        timerTask = new TimerTask() {

            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread. Posting to handler moves the tick
                // onto the thread that built the activity, where touching views is allowed.
                handler.post(new Runnable() {
                    public void run() {
                        tickCountdown();
                    }
                });
            }
        };
        timer.schedule(timerTask, delay);
    }

    /**
     * 计时递减
     */
    final void tickCountdown() {
        // Trace from countdown 60: the ticks show 60s, 59s and so on down to 1s, one per second.
        // The next tick sees 0, enables the button, resets countdown to 60 and schedules nothing
        // further.
        if (timer != null && timerTask != null) {
            if (countdown == 0) {
                authCodeButton.setEnabled(true);
                authCodeButton.setTextColor(this.getResources().getColor(R.color.color_09a6ed));
                authCodeButton.setText(sentCount > 0 ? getString(R.string.get_auth_code_again) : getString(R.string.get_auth_code));
                countdown = countdownSeconds;
            } else {
                authCodeButton.setEnabled(false);
                authCodeButton.setTextColor(getResources().getColor(R.color.cccc));
                authCodeButton.setText(getString(R.string.get_auth_code_loading) + countdown + "s");
                countdown--;
                startCountdown(1000);
            }
        }
    }

    /**
     * Handler() binds to the Looper of the thread that creates the activity. Both the countdown
     * ticks and the SMS observer post through it.
     */
    Handler handler = new Handler();
    private int countdown = countdownSeconds;

    /**
     * This field is only read in this file. While it is 0 the button text is get_auth_code, and
     * above 0 it is get_auth_code_again.
     */
    int sentCount = 0;

    /**
     * 注册一个短信的监听
     */
    private void registerSmsObserver() {
        smsObserver = new SmsObserver(this, handler);
        smsObserver.setListener(new SmsCallback(this));
        Uri uri = Uri.parse("content://sms");
        getContentResolver().registerContentObserver(uri, true, smsObserver);
    }

    private void unregisterSmsObserver() {
        // This depends on smsObserver having been set in onStart, which always comes before
        // onStop.
        smsObserver.setListener((SmsObserver.Listener) null);
        getContentResolver().unregisterContentObserver(smsObserver);
    }
}
