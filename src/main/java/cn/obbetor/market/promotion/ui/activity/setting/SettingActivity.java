/*
 * Builds the settings screen from an annotated layout and annotated view fields: a toolbar with a
 * back button and title, a logout button and a menu column. initMenu fills the column with
 * account, phone and version rows separated by one-pixel dividers. The rows show the current
 * account (blank when none is logged in), the app's version name and a badge when a new version
 * exists.
 */
package cn.obbetor.market.promotion.ui.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.network.config.ConfigStore;
import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.core.AppCore;
import cn.obbetor.market.promotion.model.ui.MenuItemData;
import cn.obbetor.market.promotion.model.remote.DriverInfo;
import cn.obbetor.market.promotion.logic.app.AppInfo;
import cn.obbetor.market.promotion.ui.activity.BaseActivity;
import cn.obbetor.market.promotion.ui.view.MenuItemView;

@ViewMapping(R.layout.layout_setting)
public class SettingActivity extends BaseActivity {
  @ViewMapping(R.id.llyout_menu_item_container) private LinearLayout menuContainer;

  @ViewMapping(R.id.btn_logout) private Button logoutButton;

  int menuIndex = 0;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs first, because initTitle and initMenu use logoutButton and menuContainer, which are
    // assigned only through the ViewMapping annotations.
    addMappedView();
    initTitle();
    initMenu();
  }

  private void initTitle() {
    setLeftButtonBackground(R.drawable.tool_bar_back_icon);
    leftButton.setOnClickListener(new SettingBackListener(this));
    setTitle(getResources().getString(R.string.setting_title));
    logoutButton.setOnClickListener(new LogoutClickListener(this));
  }

  private void initMenu() {
    VersionClickListener versionClickListener = new VersionClickListener(this);
    EnvironmentClickListener environmentClickListener = new EnvironmentClickListener(this);
    AccountClickListener accountClickListener=new AccountClickListener(this);
    DriverInfo info = AppCore.accountManager.getAccount();
    // A missing account gives empty name and phone text instead of failing.
    String userName = info == null ? "" : info.name;
    String phone = info == null ? "" : info.phone;
    String localVersion = AppInfo.getVersionName();
    String newestVersion=AppInfo.hasNewVersion()?getString(R.string.setting_text_isnewversion):getString(R.string.setting_text_isnewversion);
    MenuItemData accountMenuData = new MenuItemData(getString(R.string.setting_name_account), userName, R.drawable.ic_account,accountClickListener);
    // The phone row gets no click listener.
    MenuItemData phoneMenuData = new MenuItemData(getString(R.string.setting_name_phone), phone, R.drawable.ic_phone, null);
    // The version row title is setting_name_version formatted with the local version name.
    MenuItemData versionMenuData = new MenuItemData(String.format(getString(R.string.setting_name_version), localVersion), newestVersion, R.drawable.ic_upgrade, versionClickListener);
    MenuItemData environmentMenuData = new MenuItemData(getString(R.string.setting_name_enviroment), ConfigStore.getInstance().getServerConfig().getServerName(), R.drawable.icon_loc, environmentClickListener);
    MenuItemData dbMenuData = new MenuItemData(getString(R.string.setting_name_dbview), "点击打开", R.drawable.icon_loc, accountClickListener);
    MenuItemView accountMenuItemView = new MenuItemView(this);
    MenuItemView phoneMenuItemView = new MenuItemView(this);
    MenuItemView versionMenuItemView = new MenuItemView(this);
    MenuItemView environmentItemView=new MenuItemView(this);
    MenuItemView dbItemView=new MenuItemView(this);


    // The badge is set before bind so the version row picks it up.
    if (AppInfo.hasNewVersion()) {
      versionMenuData.badgeIcon = R.drawable.ic_new;
    }
    accountMenuItemView.bind(accountMenuData);
    phoneMenuItemView.bind(phoneMenuData);
    versionMenuItemView.bind(versionMenuData);
    environmentItemView.bind(environmentMenuData);
    dbItemView.bind(dbMenuData);

    // The container gets, in order: divider, account, divider, phone, divider, version, divider.
    menuContainer.addView(createDivider());
    menuContainer.addView(accountMenuItemView);
    menuContainer.addView(createDivider());
    menuContainer.addView(phoneMenuItemView);
    menuContainer.addView(createDivider());
    menuContainer.addView(versionMenuItemView);
    menuContainer.addView(createDivider());
  }

  private View createDivider() {
    // Full width and 1 pixel high, filled with the common_background color.
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);

    View divider = new View(this);
    divider.setLayoutParams(layoutParams);
    divider.setBackgroundColor(getResources().getColor(R.color.common_background));

    return divider;
  }
}
