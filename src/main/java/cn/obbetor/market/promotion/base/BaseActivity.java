/*
 * Wraps each subclass screen in one shared layout: a navigation bar with a title, a left and a
 * right button, and a main container that subclasses fill through setView. The layout is built in
 * onCreate, so every view helper needs super.onCreate to have run first. Lifecycle callbacks
 * register the activity with the application, report resume and pause to TCAgent, and report start
 * and stop to BackgroundUtils. Loading feedback comes in four forms: the ProgressDialogUtil
 * wrapper, a full-screen loading layout, an empty view, and a custom Dialog held in
 * mWaitingDialog. hideLoadingDialog dismisses that Dialog and clears the field, so the next show
 * builds a new one.
 */
package cn.obbetor.market.promotion.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.app.EDJApp;
import cn.obbetor.market.promotion.utils.BackgroundUtils;
import cn.obbetor.market.promotion.utils.CrashHandler;
import cn.obbetor.market.promotion.utils.ProgressDialogUtil;
import cn.obbetor.market.promotion.view.EDJEmptyView;

import com.tendcloud.tenddata.TCAgent;

import java.util.prefs.Preferences;

public class BaseActivity extends FragmentActivity {

    protected Preferences mPreferences;

    protected EDJApp mApp;

    private LinearLayout layout_left;

    private TextView textTitle;

    private ImageView imageTitle;

    protected Button btnLeft;

    protected Button btnRight;

    /**
     * Spinner image of the most recently built loading dialog; hideLoadingDialog stops its
     * animation.
     */
    private ImageView mJuHua;
    /**
     * Created in onCreate; the showWaiting and hideWaiting methods null-check it, so calls made
     * before then do nothing.
     */
    protected ProgressDialogUtil waitingDialog;

    protected EDJEmptyView emptyView;

    private RelativeLayout loadingLayout;

    /**
     * Null until a loading dialog is first shown, and null again after hideLoadingDialog; the two
     * show methods reuse it while it is set.
     */
    private Dialog mWaitingDialog;

    // 上面的灰色背景线
    private View viewTopLine;

    /**
     * 最外层的布局，布局文件为：layout_base_ui.xml
     */
    protected LinearLayout rootView;
    /**
     * 放置头部导航栏的布局
     */
    private View mNaviBar;
    /**
     * 主页面的容器
     */
    private RelativeLayout mMainView;
    protected final String PARAMS_WAITING_TYPE = "type";
    protected final String PARAMS_WAITING_MESSAGE = "message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // requestWindowFeature comes before super.onCreate and setContentView because window
        // features must be requested before any content is added.
        super.onCreate(savedInstanceState);

        waitingDialog = new ProgressDialogUtil(this);

        // The cast assumes the application class is EDJApp; any other class throws
        // ClassCastException here.
        mApp = (EDJApp) getApplication();

        // Inflated with no parent, so the root's XML layout_ attributes are dropped;
        // setContentView(View) then gives it match-parent size.
        rootView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_base_ui, null);

        setContentView(rootView);

        // These lookups work because rootView is now the content view; subclass content added
        // later through setView lands inside mMainView.
        mNaviBar = findViewById(R.id.navi_bar);
        mMainView = (RelativeLayout) findViewById(R.id.main_view);

        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnRight = (Button) findViewById(R.id.btnRight);
        textTitle = (TextView) findViewById(R.id.title);
        imageTitle = (ImageView) findViewById(R.id.iv_title);

        emptyView = (EDJEmptyView) findViewById(R.id.view_base_empty);

        loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);

        // Paired with removeActivity in onDestroy, so the application's list holds only activities
        // that have not been destroyed.
        mApp.addActivity(this);

        // 异常捕获
        if(CrashHandler.isSaveCrashLog){
            // Installs the crash handler for every thread in the process, once: it keeps the
            // handler that was there before and hands on to it.
            CrashHandler.init(getApplicationContext());
        }
    }

    @Override
    protected void onResume() {
        // Paired with TCAgent.onPause in onPause, so each visible period is reported as one resume
        // and one pause.
        TCAgent.onResume(this); // add for TalkingData
        super.onResume();
    }

    @Override
    protected void onPause() {
        TCAgent.onPause(this); // add for TalkingData
        super.onPause();
    }

    @Override
    protected void onStart() {

        // Paired with the no-argument dealAppRunState call in onStop; both run before the super
        // call.
        BackgroundUtils.getInstance().dealAppRunState("", true);


        super.onStart();
    }

    @Override
    protected void onStop() {
        BackgroundUtils.getInstance().dealAppRunState();
        super.onStop();
    }

    /**
     * A null or empty string leaves that button as it was; the method can show a button but never
     * hides one.
     */
    protected void setBtnText(String leftStr, String rightStr) {
        if (!TextUtils.isEmpty(leftStr)) {
            btnLeft.setVisibility(View.VISIBLE);
            btnLeft.setText(leftStr);
        }
        if (!TextUtils.isEmpty(rightStr)) {
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setText(rightStr);
        }
    }

    /**
     * @param isVisible true:设置可视；false:设置隐藏。
     */
    protected void setTopLineVisible(boolean isVisible) {
        viewTopLine.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Also makes the right button visible; setLeftBtnBak below leaves the left button's visibility
     * unchanged.
     */
    protected void setRightBtnBak(int res) {
        btnRight.setBackgroundResource(res);
        btnRight.setVisibility(View.VISIBLE);
    }

    protected void setLeftBtnBak(int res) {
        btnLeft.setBackgroundResource(res);
    }

    /**
     * 填充View到主页面容器中
     *
     * @param view
     */
    protected void setView(View view) {
        // Each call adds another fill-parent child to the RelativeLayout, so calling setView twice
        // stacks both views in the container.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        mMainView.addView(view, params);
    }
    protected void hideTopBar(){
        mNaviBar.setVisibility(View.GONE);
    }
    protected void showTopBar(){
        mNaviBar.setVisibility(View.VISIBLE);
    }
    /**
     * 显示头部图标
     *
     * @param imageId
     */
    protected void showTitleImage(int imageId) {
        imageTitle.setVisibility(View.VISIBLE);
        // Sets the drawable as the view background, not as the image source.
        imageTitle.setBackgroundDrawable(getResources().getDrawable(imageId));
    }

    /**
     * 设置头部标题
     *
     * @param topicStr
     */
    protected void setTopTopic(String topicStr) {
        if (!TextUtils.isEmpty(topicStr)) {
            textTitle.setVisibility(View.VISIBLE);
            textTitle.setText(topicStr);
            // Titles longer than 12 characters are cut: a 15-character title shows its first 12
            // characters followed by "...".
            if (topicStr.length() > 12)
                textTitle.setText(topicStr.substring(0, 12) + "...");
        }
    }

    protected void setTopicBg(int id) {
        textTitle.setBackgroundDrawable(getResources().getDrawable(id));
    }

    /**
     * 填充View到主页面容器中
     *
     * @param viewLayout
     */
    protected void setView(int viewLayout) {
        // Inflated without a parent, so the layout's root params are ignored and setView(View)
        // supplies fill-parent params instead.
        View view = LayoutInflater.from(this).inflate(viewLayout, null);
        setView(view);
    }

    public void showWaiting(String message) {
        if (waitingDialog != null) {
            waitingDialog.show(message);
        }
    }

    public void showWaiting() {
        if (waitingDialog != null) {
            waitingDialog.show();
        }
    }

    /**
     * 强制阻塞，不允许点击屏幕取消
     *
     * @param message
     */
    public void showWaitingNotCancelable(String message) {
        if (waitingDialog != null) {
            waitingDialog.show(message, false);
        }
    }

    protected void hideWaiting() {
        if (waitingDialog != null) {
            waitingDialog.hide();
        }
    }

    /**
     * 显示空视图
     *
     * @param message
     */
    public void showEmptyView(String message, int iconResource) {
        // The message goes to setNetworkError; nothing happens if the layout has no
        // view_base_empty.
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setNetworkError(message);
            emptyView.setIconResource(iconResource);
        }
    }

    /**
     * 隐藏空视图
     */
    public void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示加载布局
     */
    public void showLoadingBack() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏加载布局
     */
    public void hideLoadingBack() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the activity from the application's list after the framework teardown in
        // super.onDestroy.
        mApp.removeActivity(this);
    }

    /**
     * @param message      显示内容
     * @param isCancelable 是否可以手动关闭显示菊花时候的那个dialog
     */
    public void showLoadingDialog(String message, boolean isCancelable, boolean isShowLoadingBackGround) {
        // The background is shown before the early return below, so a second call while the dialog
        // is up still shows it, but the new message is ignored.
        if (isShowLoadingBackGround) {
            showLoadingBack();
        }
        if (mWaitingDialog == null) {
            // This Back handler ignores isCancelable: Back dismisses the dialog and finishes the
            // whole activity, and every key returns false.
            mWaitingDialog = new Dialog(this, R.style.ShowDialog) {
                @Override
                public boolean onKeyDown(int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        this.dismiss();
                        BaseActivity.this.finish();
                    }
                    return false;
                }
            };
        } else {
            if (mWaitingDialog.isShowing()) {
                return;
            }
        }
        // Content is set after show(), and again on each re-show, so the view and message are
        // rebuilt each time.
        mWaitingDialog.show();


        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.toast_layout, null);
        mWaitingDialog.setContentView(v);

        LinearLayout layout = (LinearLayout) v.findViewById(R.id.ll_progress);
        layout.setVisibility(View.VISIBLE);

        mJuHua = (ImageView) v.findViewById(R.id.pb_loading);
        LinearInterpolator linePolator = new LinearInterpolator();
        // Rotates about the image centre from 0 to 360 degrees over 3000 ms, repeating forever;
        // the linear interpolator keeps the speed at one turn per 3 s.
        RotateAnimation am = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        am.setDuration(3000);
        am.setRepeatCount(Animation.INFINITE);
        am.setInterpolator(linePolator);
        mJuHua.setAnimation(am);
        mJuHua.startAnimation(am);

        TextView tvLoading = (TextView) v
                .findViewById(R.id.tv_loading_message);
        tvLoading.setText(message);
        // The text is always set, but visibility only changes when the message is non-empty, so
        // the layout's own default governs an empty message.
        if (!TextUtils.isEmpty(message)) {
            tvLoading.setVisibility(View.VISIBLE);
        }
        // Cancelling runs an empty listener; the loading background and mWaitingDialog are reset
        // only by hideLoadingDialog.
        mWaitingDialog.setCancelable(isCancelable);
        mWaitingDialog
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
    }

    /**
     * Builds a plain Dialog with no Back override and no spinner animation. If the dialog is
     * already showing, it is shown again and its content replaced.
     */
    public void showLoadingDialogLocked(String message, boolean isCancelable,
                                        boolean isShowLoadingBackGround) {
        if (isShowLoadingBackGround) {
            showLoadingBack();
        }
        if (mWaitingDialog == null) {
            mWaitingDialog = new Dialog(this, R.style.ShowDialog);
        } else {
            if (mWaitingDialog.isShowing()) {
            }
        }
        mWaitingDialog.show();
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.toast_layout, null);
        mWaitingDialog.setContentView(v);

        LinearLayout layout = (LinearLayout) v.findViewById(R.id.ll_progress);
        layout.setVisibility(View.VISIBLE);

        mJuHua = (ImageView) v.findViewById(R.id.pb_loading);
        // The spinner is hidden, so the dialog shows only the message text.
        mJuHua.setVisibility(View.GONE);
        TextView tvLoading = (TextView) v
                .findViewById(R.id.tv_loading_message);
        tvLoading.setText(message);
        if (!TextUtils.isEmpty(message)) {
            tvLoading.setVisibility(View.VISIBLE);
        }
        mWaitingDialog.setCancelable(isCancelable);
        mWaitingDialog
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
    }


    /**
     * Hides the loading background even when no dialog exists, so repeated calls are harmless.
     * Clearing the field makes the next show call build a fresh dialog.
     */
    public void hideLoadingDialog() {
        hideLoadingBack();
        if (mWaitingDialog != null) {
            mWaitingDialog.dismiss();
            if (mJuHua != null) {
                mJuHua.clearAnimation();
                mJuHua.setAnimation(null);
            }
            mWaitingDialog = null;
        }
    }

}
