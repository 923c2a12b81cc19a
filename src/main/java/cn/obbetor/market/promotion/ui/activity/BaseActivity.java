/*
 * Shared base for the app's screens. It inflates a common frame with a navigation bar (left and
 * right buttons, title, title icon), a main area that subclasses fill through addContentView,
 * setContentLayout or addMappedView, an empty-state view and a loading overlay. Resume and pause
 * are reported to the TCAgent statistics SDK, and start and stop are reported to ActivityTracker.
 * Helpers toggle the overlay and empty view and forward notices to a NoticeHelper. They also
 * manage a single progress dialog, which showProgress or showSimpleProgress build and
 * dismissProgress tears down; cancelling that dialog finishes the activity.
 */
package cn.obbetor.market.promotion.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.ui.view.EDJEmptyView;
import cn.obbetor.market.promotion.util.ActivityHelper;
import cn.obbetor.market.promotion.util.ActivityTracker;
import cn.obbetor.market.promotion.util.NoticeHelper;

import com.tendcloud.tenddata.TCAgent;

import java.util.prefs.Preferences;

public class BaseActivity extends FragmentActivity {

    private RelativeLayout loadingLayout;

    private RelativeLayout mainView;

    protected Button leftButton;
    protected Button rightButton;

    private TextView titleView;
    private ImageView titleIcon;

    protected LinearLayout baseView;

    public EDJEmptyView emptyView;

    private View naviBar;

    private LinearLayout contentLayout;

    /**
     * Holds the single progress dialog. Null means none has been built yet or the last one was
     * closed through dismissProgress.
     */
    private Dialog progressDialog;

    protected Preferences preferences;

    private View loadingView;

    protected final String typeKey = "type";
    protected final String messageKey = "message";

    protected NoticeHelper noticeHelper;

    /**
     * Spinner image from the most recently built progress layout, kept so that dismissProgress can
     * stop its animation.
     */
    private ImageView loadingImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The window feature must be requested before any content is set, so this call comes ahead
        // of super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        noticeHelper = new NoticeHelper(this);

        // The frame is inflated without a parent, so its root's own layout attributes are not
        // applied. setContentView then sizes the frame.
        baseView = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.layout_base_ui, null);
        setContentView(baseView);

        naviBar = findViewById(R.id.navi_bar);
        mainView = (RelativeLayout) findViewById(R.id.main_view);

        leftButton = (Button) findViewById(R.id.btnLeft);
        rightButton = (Button) findViewById(R.id.btnRight);
        titleView = (TextView) findViewById(R.id.title);
        titleIcon = (ImageView) findViewById(R.id.iv_title);
        emptyView = (EDJEmptyView) findViewById(R.id.view_base_empty);
        // These lookups are the only place the view fields get set. setTitle, setButtonTexts and
        // the background setters use them without null checks, so subclasses must call
        // super.onCreate before using those helpers.
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);
    }

    @Override
    protected void onResume() {
        TCAgent.onResume(this); // 统计SDK
        super.onResume();
    }

    @Override
    protected void onPause() {
        TCAgent.onPause(this); // 统计SDK
        super.onPause();
    }

    @Override
    protected void onStart() {
        ActivityTracker.getInstance().start("", true);
        super.onStart();

    }

    @Override
    protected void onStop() {
        ActivityTracker.getInstance().stop();
        super.onStop();
    }

    /**
     * 设置左右按钮文字,注意是否需要设置右按钮事件
     * 
     * @param left
     * @param right
     */
    protected void setButtonTexts(String left, String right) {
        // Empty or null text leaves that button as it was instead of hiding it. No click listener
        // is attached here.
        if (!TextUtils.isEmpty(left)) {
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setText(left);
        }
        if (!TextUtils.isEmpty(right)) {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(right);
        }

    }

    /**
     * Requires onCreate to have run, because unlike showLoading and hideLoading it does not check
     * loadingLayout for null.
     */
    protected void setLoadingVisible(boolean visible) {
        loadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Setting a background also makes the button visible, and setLeftButtonBackground does the
     * same for the left button.
     */
    protected void setRightButtonBackground(int resource) {
        rightButton.setBackgroundResource(resource);
        rightButton.setVisibility(View.VISIBLE);
    }

    protected void setLeftButtonBackground(int resource) {
        leftButton.setBackgroundResource(resource);
        leftButton.setVisibility(View.VISIBLE);
    }

    /**
     * Each view fills the whole main area. Repeated calls stack children on top of earlier ones,
     * since no relative rules are set.
     */
    protected void addContentView(View view) {
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mainView.addView(view, layout);
    }

    /**
     * The view comes from ViewMapUtil.map for this activity, as used by ViewMapping-annotated
     * subclasses such as HomeActivity.
     */
    protected void addMappedView() {
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        View view = ViewMapUtil.map(this, LayoutInflater.from(this), null);
        mainView.addView(view, layout);
    }

    protected void hideNaviBar() {
        naviBar.setVisibility(View.GONE);
    }

    protected void showNaviBar() {
        naviBar.setVisibility(View.VISIBLE);
    }

    /**
     * The drawable is set as the background rather than the image source, so it stretches to the
     * icon view's size.
     */
    protected void setTitleIcon(int resId) {
        titleIcon.setVisibility(View.VISIBLE);
        titleIcon.setBackgroundDrawable(getResources().getDrawable(resId));
    }

    /**
     * Overloads Activity.setTitle(CharSequence), so calls with a String land here and write the
     * custom title view. Null or empty text changes nothing.
     */
    protected void setTitle(String text) {
        if (!TextUtils.isEmpty(text)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(text);
            // Example: a 15-character title shows its first 12 characters plus "...", 15
            // characters in all. A title of exactly 12 characters is shown unchanged.
            if (text.length() > 12) {
                titleView.setText(text.substring(0, 12) + "...");
            }
        }
    }

    protected void setTitleBackground(int resId) {
        titleView.setBackgroundDrawable(getResources().getDrawable(resId));
    }

    protected void setContentLayout(int resId) {
        addContentView(
                LayoutInflater.from(this).inflate(resId, null));
    }

    /**
     * This and the other notice helpers do nothing while noticeHelper is null, that is before
     * onCreate has run.
     */
    public void showToast(String text) {
        if (noticeHelper != null) {
            noticeHelper.show(text);
        }
    }

    public void dismissToast() {
        if (noticeHelper != null) {
            noticeHelper.dismiss();
        }
    }

    public void showToastNoCancel(String text) {
        if (noticeHelper != null) {
            noticeHelper.show(text, false);
        }
    }

    protected void cancelNotice() {
        if (noticeHelper != null) {
            noticeHelper.cancel();
        }
    }

    /**
     * id is a drawable resource for the empty image. This method only shows the view, and
     * hideEmpty hides it again.
     */
    public void showEmpty(String text, int id) {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setEmptyText(text);
            emptyView.setEmptyImage(id);
        }
    }

    public void hideEmpty() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    public void showLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Passes straight to the superclass, while HomeActivity overrides it for back-key handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * showLoading runs before the dialog check, so the overlay appears even when the method
     * returns early.
     */
    public void showProgress(String message, boolean cancelable,
            boolean isShowLoading) {

        if (isShowLoading) {
            showLoading();
        }

        // A dialog that exists and is showing causes an early return, so a second call neither
        // changes the message nor restarts the spinner. A dialog that exists but is hidden is
        // shown again with fresh content.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(
                    BaseActivity.this, BaseActivity.this, R.style.ShowDialog);
        } else if (progressDialog.isShowing()) {
            return;
        }
        // Content is set after show, so each call replaces the dialog's view with a newly inflated
        // layout.
        progressDialog.show();

        View progressLayout = LayoutInflater.from(this).inflate(
                R.layout.toast_layout,
                null);
        progressDialog.setContentView(progressLayout);

        LinearLayout progressLl = (LinearLayout) progressLayout
                .findViewById(R.id.ll_progress);
        progressLl.setVisibility(View.VISIBLE);

        loadingImage = (ImageView) progressLayout
                .findViewById(R.id.pb_loading);
        LinearInterpolator lin = new LinearInterpolator();
        // Rotates about the image centre (0.5, 0.5 relative to itself) one full turn per 3000 ms,
        // repeating forever. The linear interpolator keeps the speed constant.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnimation.setDuration(3000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(lin);
        loadingImage.setAnimation(rotateAnimation);

        loadingImage.startAnimation(rotateAnimation);

        TextView messageTv = (TextView) progressLayout
                .findViewById(R.id.tv_loading_message);
        // The text is always set, but the view is made visible only for a non-empty message. An
        // empty message leaves the view at whatever visibility the layout gives it.
        messageTv.setText(message);
        if (!TextUtils.isEmpty(message)) {
            messageTv.setVisibility(View.VISIBLE);
        }
        progressDialog.setCancelable(cancelable);

        // Cancelling the dialog finishes the whole activity, not just the dialog.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
    }

    /**
     * Like showProgress, except that it builds a plain Dialog and hides the spinner instead of
     * animating it. There is no early return, so a repeat call on a showing dialog re-inflates its
     * content with the new message. An existing dialog, including one built by showProgress, is
     * reused.
     */
    public void showSimpleProgress(String message, boolean cancelable,
            boolean isShowLoading) {
        if (isShowLoading) {
            showLoading();
        }

        if (progressDialog == null) {
            progressDialog = new Dialog(BaseActivity.this,
                    R.style.ShowDialog);
        } else if (progressDialog.isShowing()) {
        }
        progressDialog.show();

        View progressLayout = LayoutInflater.from(this).inflate(
                R.layout.toast_layout,
                null);
        progressDialog.setContentView(progressLayout);

        LinearLayout progressLl = (LinearLayout) progressLayout
                .findViewById(R.id.ll_progress);
        progressLl.setVisibility(View.VISIBLE);

        loadingImage = (ImageView) progressLayout
                .findViewById(R.id.pb_loading);
        loadingImage.setVisibility(View.GONE);

        TextView messageTv = (TextView) progressLayout
                .findViewById(R.id.tv_loading_message);
        messageTv.setText(message);
        if (!TextUtils.isEmpty(message)) {
            messageTv.setVisibility(View.VISIBLE);
        }
        progressDialog.setCancelable(cancelable);

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
    }

    /**
     * Hides the overlay first, whether or not a dialog is open. A dialog that exists but is not
     * showing is kept for reuse, while a showing one is dismissed and dropped so the next show
     * call builds a new one.
     */
    public void dismissProgress() {
        hideLoading();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            if (loadingImage != null) {
                loadingImage.clearAnimation();
                loadingImage.setAnimation(null);
            }
            progressDialog = null;
        }

    }

    public EDJEmptyView getEmptyView() {
        return emptyView;
    }

    protected void finishWithLogout() {
        ActivityHelper.logout(this);
        finish();
    }
}
