/*
 * Drives the login screen under Robolectric against the test server. Each test starts
 * LoginActivity, fills the phone and code fields by view id, taps buttons and idles the main
 * looper so posted UI work has run before the checks. The main path asks for a code and reads back
 * the code the server recorded for the number. It then logs in and checks both the UserInfo passed
 * to the next screen and the account a new CustomerAccountManager reads back. Other tests cover
 * the server's rejection toast, form checks that stop any request, and an SMS inbox provider whose
 * change notification fills the code field.
 */
package cn.obbetor.market.promotion.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import cn.obbetor.market.promotion.AppTestCase;
import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.account.CustomerAccount;
import cn.obbetor.market.promotion.account.CustomerAccountManager;
import cn.obbetor.market.promotion.activity.review.UserInfoActivity;
import cn.obbetor.market.promotion.network.api.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginTest extends AppTestCase {

    /**
     * The one number every test types; the main path also uses it as the key for reading back the
     * code the server issued.
     */
    private static final String PHONE = "13800000002";

    /**
     * Each test assigns this before calling type or tap, because both helpers look views up on it
     * and would throw NullPointerException while it is null.
     */
    private LoginActivity login;

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    private void tap(int id) {
        ((Button) login.findViewById(id)).performClick();
        // performClick runs the listener at once, but anything it posts waits on the main looper;
        // idle() drains that queue so toasts and started activities are visible to the next
        // assertion. Work on other threads is not covered by this, hence the waitFor calls after
        // network actions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theRightCodeKeepsTheAccountAndOpensTheHomeScreen() throws Exception {
        login = start(LoginActivity.class, intent(LoginActivity.class));
        type(R.id.et_telephone, PHONE);
        tap(R.id.btn_auth_code);
        // The code is sent asynchronously, so the test polls until the server holds a code for
        // this number instead of assuming it is there right after the tap.
        waitFor("the code to be sent", () -> server.code(PHONE) != null);
        // The code is taken from the server rather than written into the test, so login succeeds
        // whatever code the server generated.
        type(R.id.et_password, server.code(PHONE));
        tap(R.id.btn_account_login);
        waitFor("the home screen", () -> shadowOf(login).peekNextStartedActivity() != null);

        // The next screen receives the user as a Serializable extra under "userinfo"; its tel must
        // equal the typed number.
        UserInfo user = (UserInfo) nextStarted(login, UserInfoActivity.class).getSerializableExtra("userinfo");
        assertEquals(PHONE, user.tel);
        // A new manager instance is built here, so the checks pass only if the account was stored
        // where a fresh reader finds it, with the server's pid as its id.
        CustomerAccount kept = new CustomerAccountManager(RuntimeEnvironment.getApplication()).getAccount();
        assertEquals(PHONE, kept.getMobile());
        assertEquals(user.pid, kept.getId());
    }

    @Test
    public void aWrongCodeShowsTheServersMessage() throws Exception {
        login = start(LoginActivity.class, intent(LoginActivity.class));
        type(R.id.et_telephone, PHONE);
        // No code was requested in this test, and this value is expected to be refused; the toast
        // checked next carries the server's reply text.
        type(R.id.et_password, "000000");
        tap(R.id.btn_account_login);
        waitFor("the error", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // getNextStartedActivity returns null when nothing was started, so a refused code must
        // leave the user on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void theFormIsCheckedBeforeAnythingIsSent() throws Exception {
        login = start(LoginActivity.class, intent(LoginActivity.class));
        // Seven digits is too short to pass the phone check: a toast appears and the button keeps
        // its get-code label, so the button was left unchanged.
        type(R.id.et_telephone, "1380000");
        tap(R.id.btn_auth_code);
        assertEquals("请输入正确的电话号码", ShadowToast.getTextOfLatestToast());
        assertEquals(login.getString(R.string.get_auth_code),
                ((Button) login.findViewById(R.id.btn_auth_code)).getText().toString());

        // Checks run in field order: with an empty phone the login button asks for the number, and
        // once a number is present it asks for the code.
        type(R.id.et_telephone, "");
        tap(R.id.btn_account_login);
        assertEquals(login.getString(R.string.input_telephone), ShadowToast.getTextOfLatestToast());
        type(R.id.et_telephone, PHONE);
        tap(R.id.btn_account_login);
        assertEquals(login.getString(R.string.input_password), ShadowToast.getTextOfLatestToast());
        // None of the rejected submissions may reach the code-check path on the server.
        assertFalse(server.requests().contains("online/code/checkcode"));
    }

    /** The device's SMS inbox, holding one message. */
    public static class Inbox extends ContentProvider {
        /**
         * Static so a test can set the message before notifying; every query returns this text,
         * and it keeps its value from one test to the next, so each test sets it first.
         */
        static String body;

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as ready; it needs no setup.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Uri, projection, selection, arguments and order are all ignored: every query yields
            // exactly one row with a single body column holding the current text, null included.
            MatrixCursor cursor = new MatrixCursor(new String[] {"body"});
            cursor.addRow(new Object[] {body});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The inbox only answers reads: insert returns no Uri, and delete and update report
            // zero rows changed.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The sender's mark that AuthCodeReceiver looks for, as written there. */
    private static String senderMark() throws Exception {
        // The path is relative to the working directory, so the test must run from the module
        // root.
        String source = new String(Files.readAllBytes(Paths.get(
                "src/main/java/cn/obbetor/market/promotion/utils/AuthCodeReceiver.java")), StandardCharsets.UTF_8);
        // The lazy group stops at the first closing quote and bracket, so a call such as
        // indexOf("X") yields X; only the first such call in the file is used, and find() is not
        // checked, so a source without one makes group(1) throw IllegalStateException.
        Matcher mark = Pattern.compile("indexOf\\(\"(.+?)\"\\)").matcher(source);
        mark.find();
        return mark.group(1);
    }

    @Test
    public void theCodeArrivingBySmsIsFilledIn() throws Exception {
        // Registers Inbox under the sms authority before the activity starts, so the screen is
        // created with the provider already in place.
        Robolectric.setupContentProvider(Inbox.class, "sms");
        login = start(LoginActivity.class, intent(LoginActivity.class));
        Uri sms = Uri.parse("content://sms");

        // A message without the sender's mark: the code field must stay empty even though it
        // contains six digits.
        Inbox.body = "Your code is 246810";
        // notifyChange on the sms URI tells registered observers that the inbox changed; the idle
        // that follows runs their callbacks on the main looper.
        login.getContentResolver().notifyChange(sms, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((EditText) login.findViewById(R.id.et_password)).getText().toString());

        // Prefixed with the mark, the same kind of message must put its six digits, 135790, into
        // the code field.
        Inbox.body = senderMark() + "验证码 135790，请勿告诉他人";
        login.getContentResolver().notifyChange(sms, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("135790", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
    }
}
