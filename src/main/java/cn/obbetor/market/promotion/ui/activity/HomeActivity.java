/*
 * Home screen that takes its user from the launching intent, falling back to the stored account,
 * and saves that user. It shows up to three tiles (promotion, marketing feedback and phone
 * callback), chosen by the user's permissions, and each tile opens its own activity. On create it
 * also checks for updates, starts and refreshes the task manager and registers on the event bus.
 * Each resume requests compete info. Logout and user-info events are handled on the main thread:
 * logout returns to the start page and user-info changes rebuild the tiles. Back must be pressed
 * twice within two seconds to exit.
 */
package cn.obbetor.market.promotion.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.net.core.NetworkManager;
import cn.obbetor.android.net.request.ApiRequest;
import cn.obbetor.market.base.app.Application;
import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.api.CompeteApi;
import cn.obbetor.market.promotion.api.app.AppInfo;
import cn.obbetor.market.promotion.common.ApiClient;
import cn.obbetor.market.promotion.common.TipUtil;
import cn.obbetor.market.promotion.event.account.LogoutEvent;
import cn.obbetor.market.promotion.event.account.UserInfoChangedEvent;
import cn.obbetor.market.promotion.manager.Managers;
import cn.obbetor.market.promotion.model.remote.DriverInfo;
import cn.obbetor.market.promotion.ui.activity.compete.callback.CompeteCallbackActivity;
import cn.obbetor.market.promotion.ui.activity.compete.feedback.CompeteFeedbackActivity;
import cn.obbetor.market.promotion.ui.activity.promotion.PromotionHomeActivity;
import cn.obbetor.market.promotion.util.ImageLoaderHelper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

@ViewMapping(R.layout.layout_home)
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Id that onCreateDialog maps to the wrong-device-time alert.
     */
    private static final int DIALOG_TIME_WRONG = 1;

    @ViewMapping(R.id.item1_ll)
    private RelativeLayout item1Layout;
    @ViewMapping(R.id.item2_ll)
    private RelativeLayout item2Layout;
    @ViewMapping(R.id.item3_ll)
    private RelativeLayout item3Layout;

    @ViewMapping(R.id.item1)
    private ImageView item1Icon;
    @ViewMapping(R.id.item2)
    private ImageView item2Icon;
    @ViewMapping(R.id.item3)
    private ImageView item3Icon;

    @ViewMapping(R.id.tv_environment_text)
    TextView environmentText;

    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * after launch always shows the hint.
     */
    private long lastBackPressTime;

    DriverInfo userInfo;

    long startTime = System.currentTimeMillis();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // loadUserInfo must come before initNavigation, because updateItems falls back to the
        // stored account only while userInfo is still null.
        super.onCreate(savedInstanceState);
        addMappedView();
        loadUserInfo();
        initNavigation();

        // By this point updateItems may have replaced a missing intent user with the stored
        // account. In that case the account's own name and token are saved back.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.name)
                && !TextUtils.isEmpty(userInfo.token)) {
            Managers.accountManager.saveUser(userInfo.name, userInfo.token);
        }
        AppInfo.checkUpdate(this);
        Managers.taskManager.start();
        Managers.taskManager.refresh();
        // Registration comes last and is undone in onDestroy, so events published before this line
        // are not received.
        Managers.eventBus.register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a child screen sends a new compete info
        // request.
        requestCompeteInfo();
        // The environment name is filled in, but the view is hidden right after.
        if (environmentText != null) {
            environmentText.setText(NetworkManager.getInstance().getEnvironment()
                    .getName());
            environmentText.setVisibility(View.GONE);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Location starts and is requested on every start, but it is stopped only in onDestroy.
        Managers.locationHelper.start();
        Managers.locationHelper.requestLocation();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Managers.eventBus.unregister(this);
        Managers.locationHelper.stop();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Example: back at t=0 shows the hint and records t. A second back at t=1500 (gap of
            // 1500 ms, not over 2000) exits, while one at t=2500 shows the hint again and restarts
            // the window. The back key is consumed either way.
            if (System.currentTimeMillis() - lastBackPressTime > 2 * 1000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                Application.getInstance().exitApp();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 捕获点击事件并跳转
     * 
     * @param v
     */
    @Override
    public void onClick(View v) {

        Intent intent = null;
        // Tile listeners are attached only when the matching permission is granted, so a hidden
        // tile cannot trigger this method.
        switch (v.getId()) {
            case R.id.item1_ll:
                // 地推
                intent = new Intent(this, PromotionHomeActivity.class);
                startActivity(intent);

                break;
            case R.id.item2_ll:
                // 营销反馈
                intent = new Intent(this, CompeteFeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.item3_ll:
                // 电话回访
                intent = new Intent(this, CompeteCallbackActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void loadUserInfo() {
        Intent data = getIntent();
        // Null when the intent has no "userinfo" extra. An extra of another type throws
        // ClassCastException.
        userInfo = (DriverInfo)data.getSerializableExtra("userinfo");
    }

    private void initNavigation() {

        setRightButtonBackground(R.drawable.ic_more);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(HomeActivity.this, HomeMenuActivity.class);
                startActivity(intent);
                // The menu slides up over this screen, and 0 means this screen gets no exit
                // animation.
                HomeActivity.this.overridePendingTransition(R.anim.translate_slide_up, 0);
            }
        });

        updateItems();
    }

    private void updateItems() {

        // driverInfo is used below whenever the intent had no user, userInfo's name is empty or
        // its permission is null, so the stored account must be non-null in those cases.
        DriverInfo driverInfo = Managers.accountManager.getDriverInfo();
        // Without a user in the intent, the stored account stands.
        if (userInfo == null) {
            userInfo = driverInfo;
        }

        String driverName = userInfo.name;
        // Example: an intent user with an empty name gets the stored account's name as the title.
        setTitle(TextUtils.isEmpty(driverName) ? driverInfo.name : driverName);
        // A missing permission set is copied from the stored account into userInfo in place.
        if (userInfo.permission == null) {
            userInfo.permission = driverInfo.permission;
        }

        ImageLoader imageLoader = ImageLoaderHelper.getImageLoader();
        // Options shared by all three icons: cached in memory and on disk, stretched to fill the
        // view exactly, and drawn with rounded corners of radius 8.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .displayer(new RoundedBitmapDisplayer(8)).build();

        // sum counts the visible tiles. When it stays 0, a tip and the empty view both show the
        // no_power text.
        int sum = 0;
        if (userInfo.permission != null && userInfo.permission.hasPromotion()) {
            sum ++;
            item1Layout.setVisibility(View.VISIBLE);
            item1Layout.setOnClickListener(this);

            imageLoader
                    .displayImage("drawable://2130837651", item1Icon,
                            options);

        } else {
            item1Layout.setVisibility(View.GONE);
            item1Layout.setOnClickListener(null);
            // Loading a null URI clears any icon left from an earlier call, for example when
            // onUserInfoChanged removes a permission.
            imageLoader.displayImage(null, item1Icon, options);
        }

        if (userInfo.permission != null && userInfo.permission.hasFeedback()) {
            sum ++;
            item2Layout.setVisibility(View.VISIBLE);
            item2Layout.setOnClickListener(this);
            // The feedback URL goes into a static field of CompeteFeedbackActivity, so it lasts
            // for the process. It is reset to an empty string when the permission is missing.
            CompeteFeedbackActivity.defaultUrl = userInfo.permission.feedbackUrl;
            imageLoader
                    .displayImage("drawable://2130837649", item2Icon,
                            options);

        } else {
            item2Layout.setVisibility(View.GONE);
            item2Layout.setOnClickListener(null);
            CompeteFeedbackActivity.defaultUrl = "";
            imageLoader.displayImage(null, item2Icon, options);
        }

        if (userInfo.permission != null && userInfo.permission.hasCallback()) {
            sum ++;
            item3Layout.setVisibility(View.VISIBLE);
            item3Layout.setOnClickListener(this);
            imageLoader
                    .displayImage("drawable://2130837650", item3Icon,
                            options);

        } else {
            item3Layout.setVisibility(View.GONE);
            item3Layout.setOnClickListener(null);
            imageLoader.displayImage(null, item3Icon, options);
        }
        if (sum == 0) {
            TipUtil.show(this, getResources().getString(R.string.no_power));
            showEmpty(getResources().getString(R.string.no_power), R.drawable.no_history);
        } else {
            hideEmpty();
        }
    }

    private void requestCompeteInfo() {
        ApiRequest request = CompeteApi.createCompeteInfoRequest();
        request.setListener(new CompeteInfoListener(this));

        // Each call adds a new request to the shared queue, and its results go to a
        // CompeteInfoListener built with this activity.
        ApiClient.getInstance().getRequestQueue().add(request);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onCompleteEvent(LogoutEvent event) {
        // The account is logged out before the start page opens, and this screen then finishes.
        Managers.accountManager.logout();
        Managers.navigator.getStartPage().startActivity(this);
        finish();
    }

    @Event(runOn = ThreadType.MAIN)
    public void onUserInfoChanged(UserInfoChangedEvent event) {
        // Reloads the user from the stored account, dropping any user supplied by the intent, and
        // then rebuilds the tiles.
        userInfo = Managers.accountManager.getDriverInfo();
        updateItems();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // The alert cannot be dismissed with back, and its only button opens the system date
        // settings. Other ids fall through to the default handling.
        if (id == DIALOG_TIME_WRONG) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.current_time_wrong_message));
            builder.setNegativeButton(getString(R.string.current_time_set), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivityForResult(new Intent(
                            Settings.ACTION_DATE_SETTINGS), 0);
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
