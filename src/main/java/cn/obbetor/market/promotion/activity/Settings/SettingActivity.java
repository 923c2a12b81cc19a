/*
 * Builds the settings screen from the UserInfo passed in the starting intent under "userinfo". It
 * shows the phone number, the name, the app version and whether an upgrade is offered, and wires
 * rows to logout, renaming, the about screen and the environment picker. getArgs has to run before
 * initView, which reads mUserInfo without a null check. Renaming changes only the name line and
 * mUserInfo. Logout asks for confirmation in a SelectDialog, then opens the login screen, finishes
 * this one and logs the account manager out.
 */
package cn.obbetor.market.promotion.activity.Settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.account.CustomerAccount;
import cn.obbetor.market.promotion.activity.login.LoginActivity;
import cn.obbetor.market.promotion.app.CustomerAppProxy;
import cn.obbetor.market.promotion.base.BaseActivity;
import cn.obbetor.market.promotion.network.api.UserInfo;
import cn.obbetor.market.promotion.upgrade.UpgradeManager;
import cn.obbetor.market.promotion.view.SelectDialog;

public class SettingActivity extends BaseActivity {

    LinearLayout mSettingAccountLayout;
    LinearLayout mSettingNameLayout;
    LinearLayout mSettingAboutLayout;

    TextView mSettingAccoutText;
    TextView mSettingNameText;
    TextView mSettingVersionText;
    TextView mSettingVersionAboutText;

    /**
     * Filled from the intent in getArgs; it is null when the extra is missing.
     */
    UserInfo mUserInfo;

    LinearLayout ll_setting_environment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.user_settings);
        getArgs();
        initView();
    }

    private void getArgs() {
        // The cast assumes the extra holds a UserInfo; any other serializable type throws
        // ClassCastException here, and a missing extra leaves null, which fails in initView.
        mUserInfo = (UserInfo) getIntent().getSerializableExtra("userinfo");
    }

    private void initView() {
        mSettingAccountLayout = (LinearLayout) findViewById(R.id.ll_setting_account);
        mSettingNameLayout = (LinearLayout) findViewById(R.id.ll_setting_name);
        mSettingAboutLayout = (LinearLayout) findViewById(R.id.ll_setting_about);
        ll_setting_environment = (LinearLayout) findViewById(R.id.ll_setting_environment);

        mSettingAccoutText = (TextView) findViewById(R.id.tv_setting_account);
        mSettingNameText = (TextView) findViewById(R.id.tv_setting_name);
        mSettingVersionText = (TextView) findViewById(R.id.tv_setting_version);
        mSettingVersionAboutText = (TextView) findViewById(R.id.tv_setting_version_about);

        // The account line shows mUserInfo.tel, falling back to the cached mobile when it is
        // empty. The name line always shows the name as given.
        String tel = mUserInfo.tel;

        if (TextUtils.isEmpty(tel)) {
            CustomerAccount account = CustomerAppProxy.getProxy()
                    .getAccountManager().getAccount();
            // getAccount returns null after logout or when no cache was restored; the line then
            // stays empty.
            if (account != null) {
                tel = account.getMobile();
            }
        }

        mSettingNameText.setText(mUserInfo.name);
        mSettingAccoutText.setText(tel);
        // The version is read once at creation, so the line does not change while the screen stays
        // open.
        mSettingVersionText.setText("版本：" + UpgradeManager.getAppVersion());

        // With no newer version the line is plain text with no listener. Otherwise it names
        // theLatestVersion, and a tap passes this activity to checkAndNotify.
        if (!UpgradeManager.isHaveNewVersion()) {
            mSettingVersionAboutText.setText("已是最新版本");
        } else {
            mSettingVersionAboutText.setText("请升级到"
                    + UpgradeManager.theLatestVersion);
            mSettingVersionAboutText
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            UpgradeManager
                                    .checkAndNotify(SettingActivity.this);
                        }
                    });
        }

        // A tap on the account row only opens the confirmation dialog; nothing changes until the
        // yes button is pressed.
        mSettingAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SelectDialog dialog = new SelectDialog(
                        SettingActivity.this);
                dialog.showHintMessage(getResources().getString(
                        R.string.exit_or_not));
                // The no button only closes the dialog and leaves the account untouched.
                dialog.setNegativeButton(
                        getResources().getString(R.string.commom_no),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                dialog.dismiss();
                            }

                        });
                dialog.setPositiveButton(
                        getResources().getString(R.string.commom_yes),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // finish only schedules the end of the activity, so the logout and
                                // dismiss that follow still run within this click.
                                Intent intent = new Intent(SettingActivity.this,
                                        LoginActivity.class);
                                startActivity(intent);
                                SettingActivity.this.finish();

                                CustomerAppProxy.getProxy().getAccountManager()
                                        .logout();
                                dialog.dismiss();
                            }
                        });
            }

        });
        mSettingNameLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                modifyName();

            }
        });

        mSettingAboutLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this,
                        AboutActivity.class);
                startActivity(intent);

            }
        });
        // Nothing here limits who can reach the environment picker; the row opens it directly.
        ll_setting_environment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this,
                        EnvironmentActivity.class);
                startActivity(intent);

            }
        });
        setTopTopic(getResources().getString(R.string.setting_title));
    }

    /**
     * Shows an input dialog for the name. Confirm shows a non-empty entry on the name line and
     * keeps it in mUserInfo; both buttons dismiss the dialog.
     */
    private void modifyName() {
        // A new dialog is built on every tap, and its buttons capture it so each one can dismiss
        // its own dialog.
        final SelectDialog dialog = new SelectDialog(this);
        dialog.showInputMessage(getResources().getString(
                R.string.setting_input_your_name));
        dialog.setNegativeButton(
                getResources().getString(R.string.common_cancle),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });
        dialog.setPositiveButton(
                getResources().getString(R.string.commom_affirm),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // trim makes an entry of only spaces count as empty, so the name stays
                        // unchanged while the dialog still closes.
                        String name = dialog.inputView.getText().toString().trim();
                        if (!TextUtils.isEmpty(name)) {
                            mUserInfo.name = name;
                            mSettingNameText.setText(name);
                        }
                        dialog.dismiss();
                    }
                });

    }
}
