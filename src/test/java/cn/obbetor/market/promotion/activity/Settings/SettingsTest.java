/*
 * Tests SettingActivity and the screens it opens: what its name, account and version lines show,
 * the confirm dialogs for logging out and renaming, and switching to the test environment. Where
 * the screen needs an account, a test signs in first and passes the user info as the "userinfo"
 * extra. Dialogs are driven through ShadowDialog's latest dialog, and the main looper is idled
 * after each tap so the click's posted work finishes before anything is asserted.
 */
package cn.obbetor.market.promotion.activity.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.obbetor.market.promotion.AppTestCase;
import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.account.CustomerAccountManager;
import cn.obbetor.market.promotion.activity.login.LoginActivity;
import cn.obbetor.market.promotion.activity.review.UserInfoActivity;
import cn.obbetor.market.promotion.app.CustomerAppProxy;
import cn.obbetor.market.promotion.network.api.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestCase {

    private static String text(android.app.Activity screen, int id) {
        // Casts to TextView, so the id must belong to a TextView or one of its subclasses.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void tapInDialog(int id) {
        // Uses the dialog shown most recently, so it must be called right after the click that
        // opens the dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.getWindow().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logOutAfterConfirmingClearsTheAccountAndOpensTheLoginScreen() throws Exception {
        UserInfo user = loginAs("13800000004");
        SettingActivity settings = start(SettingActivity.class, intent(SettingActivity.class).putExtra("userinfo", user));
        // The lines show the name from the login reply, the login phone and the app's version.
        assertEquals("推广员0004", text(settings, R.id.tv_setting_name));
        assertEquals("13800000004", text(settings, R.id.tv_setting_account));
        assertEquals("版本：1.0.0", text(settings, R.id.tv_setting_version));

        settings.findViewById(R.id.ll_setting_account).performClick();
        // Cancelling must leave the account signed in.
        tapInDialog(R.id.btn_cancel);
        assertTrue(CustomerAppProxy.getProxy().getAccountManager().isAccountLogin());

        settings.findViewById(R.id.ll_setting_account).performClick();
        tapInDialog(R.id.btn_confirm);
        nextStarted(settings, LoginActivity.class);
        assertTrue(settings.isFinishing());
        assertFalse(CustomerAppProxy.getProxy().getAccountManager().isAccountLogin());
        // A freshly made CustomerAccountManager finds no account either, so logout affected more
        // than the proxy's manager.
        assertNull(new CustomerAccountManager(RuntimeEnvironment.getApplication()).getAccount());
    }

    @Test
    public void withoutATelAndWithNobodyLoggedInTheAccountLineStaysEmpty() throws Exception {
        UserInfo user = new UserInfo();
        user.name = "推广员";
        SettingActivity settings = start(SettingActivity.class, intent(SettingActivity.class).putExtra("userinfo", user));
        // With no tel and nobody logged in, the account line ends up as an empty string.
        assertEquals("", text(settings, R.id.tv_setting_account));
    }

    @Test
    public void aConfirmedNameShowsOnTheNameLineAndAnEmptyOneChangesNothing() throws Exception {
        UserInfo user = loginAs("13800000004");
        SettingActivity settings = start(SettingActivity.class, intent(SettingActivity.class).putExtra("userinfo", user));
        settings.findViewById(R.id.ll_setting_name).performClick();
        ((EditText) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.et_name)).setText(" 林晓峰 ");
        tapInDialog(R.id.btn_confirm);
        assertEquals("林晓峰", text(settings, R.id.tv_setting_name));

        // The second dialog is confirmed without typing anything, and the name line must keep its
        // value.
        settings.findViewById(R.id.ll_setting_name).performClick();
        tapInDialog(R.id.btn_confirm);
        assertEquals("林晓峰", text(settings, R.id.tv_setting_name));
    }

    @Test
    public void aboutAndEnvironmentOpenFromSettings() throws Exception {
        UserInfo user = loginAs("13800000004");
        SettingActivity settings = start(SettingActivity.class, intent(SettingActivity.class).putExtra("userinfo", user));
        settings.findViewById(R.id.ll_setting_about).performClick();
        // The About intent is actually opened to check its title; for Environment it is enough
        // that it was started.
        AboutActivity about = start(AboutActivity.class, nextStarted(settings, AboutActivity.class));
        assertEquals("关于", text(about, R.id.title));
        settings.findViewById(R.id.ll_setting_environment).performClick();
        nextStarted(settings, EnvironmentActivity.class);
    }

    @Test
    public void afterChoosingTheTestEnvironmentTheNextRequestGoesToTheTestAddress() throws Exception {
        UserInfo user = loginAs("13800000004");
        // Before the switch, requests go under the online path prefix.
        assertTrue(server.requests().contains("online/user/login"));
        EnvironmentActivity environment = start(EnvironmentActivity.class, intent(EnvironmentActivity.class));
        environment.findViewById(R.id.tv_environment_test).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The toast and the finishing screen show the choice was saved.
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(environment.isFinishing());

        start(UserInfoActivity.class, intent(UserInfoActivity.class).putExtra("userinfo", user));
        // The request is sent off the main thread, hence the wait; it must use the test prefix,
        // and no counts request may have gone to the online one.
        waitFor("the counts request", () -> server.requests().contains("test/statistical/menber"));
        assertFalse(server.requests().contains("online/statistical/menber"));
    }
}
