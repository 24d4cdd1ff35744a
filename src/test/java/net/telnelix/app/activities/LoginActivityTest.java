/*
 * Robolectric tests of the login screen. They cover requesting an SMS code, the countdown on the
 * code button, server error toasts, login with a code, and the remembered-account path. Each test
 * builds a fresh LoginActivity through open(), types into its fields, taps buttons and advances
 * the main looper. Results are then read from SmsInbox, toasts, dialogs, saved prefs, the tunnel
 * state of SdvnClient and the next started activity. The remembered-account tests rely on a real
 * log in and log out through TestApplication and SdvnClient before the screen is opened again.
 */
package net.telnelix.app.activities;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;

import java.time.Duration;

import net.telnelix.app.R;
import net.telnelix.app.TestApplication;
import net.telnelix.app.util.PrefsUtil;
import net.telnelix.app.views.notifications.LoadingDialog;
import net.telnelix.stubs.SmsInbox;
import net.valnerel.cmapi.SdvnClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login and the SMS code on the core and verification server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * The typed user name is PHONE, but codes are looked up in SmsInbox under ACCOUNT, the same
     * digits with the regional suffix.
     */
    private static final String PHONE = "91234567", ACCOUNT = "91234567@cmhk", PASSWORD = "Sky-2048";

    private LoginActivity open() {
        // A null prepare result means VPN consent counts as already given, so setup starts no
        // consent screen.
        ShadowVpnService.setPrepareResult(null);
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void type(LoginActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward, so posted delays and countdowns up to that time
        // run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps "get code" and waits for the verification server: a code on the phone or a toast. */
    private static void requestCode(LoginActivity activity, String account) throws InterruptedException {
        // Taken before the click so that only a toast shown by this request ends the wait, not one
        // from an earlier request.
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.btn_get_code).performClick();
        // Polls for at most 250 × 20 ms, about five seconds, and stops as soon as a code for the
        // account arrives or a new toast appears.
        for (int i = 0; i < 250 && SmsInbox.lastCode(account) == null && ShadowToast.shownToastCount() == toasts; i++) {
            Thread.sleep(20);
            // Runs whatever has been posted to the main thread so far, so the screen can react to
            // the server's reply during the loop.
            shadowOf(getMainLooper()).idle();
        }
    }

    private LoginActivity codeRequested() throws InterruptedException {
        LoginActivity activity = open();
        type(activity, R.id.et_login_username, PHONE);
        type(activity, R.id.et_login_password, PASSWORD);
        requestCode(activity, ACCOUNT);
        return activity;
    }

    @Test
    public void getCodeSendsSmsAndCountsDown() throws InterruptedException {
        LoginActivity activity = codeRequested();
        Button getCode = activity.findViewById(R.id.btn_get_code);
        assertNotNull(SmsInbox.lastCode(ACCOUNT));
        assertFalse(getCode.isEnabled());
        // One second of looper time moves the countdown from its start to 59.
        idle(1000);
        assertTrue(getCode.getText().toString().endsWith("(59)"));
        // the regional suffix is for eight-digit phone numbers, not any eight-letter name
        assertFalse(LoginActivity.isLocalPhoneNumber("abcdefgh"));
    }

    @Test
    public void getCodeErrorsShowTheirTextAndEnableTheButton() throws InterruptedException {
        LoginActivity activity = open();
        Button getCode = activity.findViewById(R.id.btn_get_code);
        type(activity, R.id.et_login_username, "nobody");
        type(activity, R.id.et_login_password, PASSWORD);
        // "nobody" is not an eight-digit number, so no suffix is added and the wait uses "nobody"
        // as the inbox key.
        requestCode(activity, "nobody");
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(getCode.isEnabled());

        // A known phone with a wrong password reaches the server and gets the second error text.
        type(activity, R.id.et_login_username, PHONE);
        type(activity, R.id.et_login_password, "wrong");
        requestCode(activity, ACCOUNT);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(getCode.isEnabled());
    }

    @Test
    public void loginWithSmsCodeOpensMainScreen() throws InterruptedException {
        LoginActivity activity = codeRequested();
        type(activity, R.id.et_login_code, SmsInbox.lastCode(ACCOUNT));
        activity.findViewById(R.id.btn_login).performClick();
        // Two seconds of looper time cover the whole login, from the loading dialog to starting
        // the main screen.
        idle(2000);
        // the loading dialog shown in state 2 is closed in state 3
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(NewMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The flag saved here is what later screens read to know a login has happened.
        assertTrue(PrefsUtil.getBoolean(activity, "status_logined", false));
    }

    @Test
    public void wrongPasswordShowsReasonAndEmptyFieldKeepsLoginDisabled() throws InterruptedException {
        LoginActivity activity = codeRequested();
        Button login = activity.findViewById(R.id.btn_login);
        // An empty code field is enough to keep login disabled even though the user name and
        // password are filled.
        type(activity, R.id.et_login_code, "");
        assertFalse(login.isEnabled());
        type(activity, R.id.et_login_code, SmsInbox.lastCode(ACCOUNT));
        // The password is changed after the code was sent, so the login itself fails, shows the
        // invalid-account text, enables the button again and leaves the tunnel in state 4.
        type(activity, R.id.et_login_password, "Sky-2049");
        login.performClick();
        idle(2000);
        assertEquals(activity.getString(R.string.error_string_invalid_account), ShadowToast.getTextOfLatestToast());
        assertTrue(login.isEnabled());
        assertEquals(4, SdvnClient.getInstance().getTunnelStatus().getState());
    }

    /** Logs in once and out again, then opens the login screen, which shows the remembered account. */
    private LoginActivity rememberedAccount() {
        TestApplication.logIn(open(), ACCOUNT, PASSWORD);
        // Logging out and idling lets the session end fully before the login screen is opened
        // again.
        SdvnClient.getInstance().logout();
        idle(1000);
        LoginActivity activity = open();
        // The remembered account is shown without its suffix, and the password field is locked
        // because no password is needed.
        assertEquals(PHONE, ((EditText) activity.findViewById(R.id.et_login_username)).getText().toString());
        assertFalse(activity.findViewById(R.id.et_login_password).isEnabled());
        return activity;
    }

    @Test
    public void rememberedAccountLogsInWithoutPassword() {
        LoginActivity activity = rememberedAccount();
        activity.findViewById(R.id.btn_login).performClick();
        idle(2000);
        // No password is typed, yet the tunnel reaches state 3 and the main screen opens.
        assertEquals(3, SdvnClient.getInstance().getTunnelStatus().getState());
        assertEquals(NewMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteAccountDialogForgetsTheAccount() {
        LoginActivity activity = rememberedAccount();
        activity.findViewById(R.id.iv_user_clear).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Tapping the dialog's tv_back view is what empties the user name, unlocks the password
        // and leaves SdvnClient with no stored users.
        dialog.findViewById(R.id.tv_back).performClick();
        assertEquals("", ((EditText) activity.findViewById(R.id.et_login_username)).getText().toString());
        assertTrue(activity.findViewById(R.id.et_login_password).isEnabled());
        assertTrue(SdvnClient.getInstance().getUserInfo().getUsers().isEmpty());
    }
}
