/*
 * Robolectric tests for three pages of the main screen, each opened through MainScreen.open with a
 * test account. They cover the status page's fields and tap-to-copy, the me page's navigation and
 * disconnect, and the web page with its JavaScript bridge and error reload. Activities started by
 * the screen are taken one at a time from the shadow's queue. Each started check must therefore
 * follow the tap or call that caused that start.
 */
package net.telnelix.app.fragments;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.libs.zxing.CaptureActivity;

import net.telnelix.app.MainScreen;
import net.telnelix.app.R;
import net.telnelix.app.activities.AboutActivity;
import net.telnelix.app.activities.LoginActivity;
import net.telnelix.app.activities.NewMainActivity;
import net.telnelix.app.activities.SettingsActivity;
import net.telnelix.app.activities.SpeedTestActivity;
import net.valnerel.cmapi.SdvnClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static net.telnelix.app.MainScreen.ACCOUNT;
import static net.telnelix.app.MainScreen.CAROL;
import static net.telnelix.app.MainScreen.CAROL_PASSWORD;
import static net.telnelix.app.MainScreen.PASSWORD;
import static net.telnelix.app.MainScreen.idle;
import static net.telnelix.app.MainScreen.tap;
import static net.telnelix.app.MainScreen.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The status page, the me page and the web page of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainPagesTest {

    /**
     * Removes and returns the next queued start, so a second call sees the start after it.
     */
    private static String started(NewMainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void statusPageShowsSessionShowsNaForEmptyAndCopiesTappedValue() {
        NewMainActivity main = MainScreen.open(CAROL, CAROL_PASSWORD);
        assertEquals("ACME", text(main, R.id.fra_status_tv_network));
        assertEquals("10.77.0.5", text(main, R.id.fra_status_tv_ip));
        assertEquals("carol.acme.example", text(main, R.id.fra_status_tv_domain));
        assertEquals("ACME Lab", text(main, R.id.fra_status_tv_SNode));
        assertEquals("25 ms", text(main, R.id.fra_status_tv_delay));
        // Uptime is shown as two-digit hours, minutes and seconds.
        assertTrue(text(main, R.id.fra_status_tv_uptime).matches("\\d\\d:\\d\\d:\\d\\d"));
        // The dlt field shows the common "no" string for this account.
        assertEquals(main.getString(R.string.common_no), text(main, R.id.fra_status_tv_dlt));

        // Tapping a value copies it to the clipboard and shows the Copied toast.
        tap(main.findViewById(R.id.fra_status_tv_ip));
        ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);
        assertEquals("10.77.0.5", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.Copied), ShadowToast.getTextOfLatestToast());

        // After the smart node is deselected and the looper runs a second, the page shows "na" for
        // the node and disables that field.
        SdvnClient.getInstance().deselectSmartNode();
        idle(1000);
        assertEquals(main.getString(R.string.na), text(main, R.id.fra_status_tv_SNode));
        assertFalse(main.findViewById(R.id.fra_status_tv_SNode).isEnabled());
    }

    @Test
    public void mePageShowsAccountOpensSettingsAndAboutAndDisconnects() {
        NewMainActivity main = MainScreen.open(ACCOUNT, PASSWORD);
        assertEquals("91234567", text(main, R.id.fra_me_tv_account));
        tap(main.findViewById(R.id.fra_me_tv_settings));
        assertEquals(SettingsActivity.class.getName(), started(main));
        tap(main.findViewById(R.id.fra_me_rl_about));
        assertEquals(AboutActivity.class.getName(), started(main));

        // In a session, the connect button disconnects: the tunnel state becomes 4, login opens
        // and the main screen finishes.
        tap(main.findViewById(R.id.fra_me_btn_connect));
        idle(1000);
        assertEquals(4, SdvnClient.getInstance().getTunnelStatus().getState());
        assertEquals(LoginActivity.class.getName(), started(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void webPageLoadsUserPageAndItsBridgeServesThePage() {
        NewMainActivity main = MainScreen.open(CAROL, CAROL_PASSWORD);
        WebView web = main.findViewById(R.id.wv);
        assertEquals("http://client.acme.example/UserApp.html", shadowOf(web).getLastLoadedUrl());
        // The bridge is registered on the WebView under the name "app".
        MainWebFragment.JsBridge app = (MainWebFragment.JsBridge) shadowOf(web).getJavascriptInterface("app");
        assertEquals("carol", app.getAccount());
        assertEquals("android", app.getPhoneSystem());
        app.toast("hello page");
        assertEquals("hello page", ShadowToast.getTextOfLatestToast());
        app.speedTest();
        assertEquals(SpeedTestActivity.class.getName(), started(main));

        // without the permissions the bridge asks for them
        app.scanCode();
        // Without camera permission, scanCode requests it, with request code 300, instead of
        // starting the scanner.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // Without the phone-state permission, the device id is the empty string.
        assertEquals("", app.getDeviceId());
        assertEquals(300, shadowOf(main).getLastRequestedPermission().requestCode);

        // Granting both permissions lets later calls read the telephony device id and start the
        // scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        shadowOf(main.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        assertEquals("356938035643809", app.getDeviceId());
        app.scanCode();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Result code 2 with a "result" extra is handed to the page through setScanResult. Quotes
        // in the scanned text are backslash-escaped inside the JavaScript string literal.
        shadowOf(main).receiveResult(scan.intent, 2, new Intent().putExtra("result", "say \"hi\""));
        assertEquals("javascript:setScanResult(\"say \\\"hi\\\"\")", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void failedUserPageIsReloadedOnceNotOverAndOver() {
        NewMainActivity main = MainScreen.open(CAROL, CAROL_PASSWORD);
        // Both web views get the same check: the first error reloads the user page, and a later
        // error on another URL leaves that URL loaded.
        for (int id : new int[]{R.id.wv, R.id.wv_new}) {
            WebView web = main.findViewById(id);
            WebViewClient client = shadowOf(web).getWebViewClient();
            // Null request and error arguments are passed, so the client's error handler must
            // accept them.
            client.onReceivedError(web, null, null);
            assertEquals("http://client.acme.example/UserApp.html", shadowOf(web).getLastLoadedUrl());
            web.loadUrl("about:blank");
            client.onReceivedError(web, null, null);
            assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        }
    }
}
