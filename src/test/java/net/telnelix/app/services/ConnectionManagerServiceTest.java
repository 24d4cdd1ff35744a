/*
 * Robolectric tests that follow a session from the core client's status through
 * ConnectionManagerService to the screens, the VPN consent request and the tunnel that
 * ConnectionService builds. The helpers log in through a login screen and open a BaseActivity
 * while ShadowVpnService reports that consent is needed. They also start ConnectionService so the
 * stubbed VPN builder records addresses, DNS servers and routes. Time moves only when idle
 * advances the main looper, which is what lets status polls and handler messages reach the
 * services and screens. State 4 is what logout, cancel and refused consent leave behind.
 */
package net.telnelix.app.services;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import net.telnelix.app.R;
import net.telnelix.app.TestApplication;
import net.telnelix.app.activities.AboutActivity;
import net.telnelix.app.activities.LoginActivity;
import net.telnelix.app.activities.ProgressActivity;
import net.telnelix.app.base.BaseActivity;
import net.telnelix.stubs.ShadowCoreIo;
import net.telnelix.stubs.ShadowVpnBuilder;
import net.valnerel.cmapi.ConnectionService;
import net.valnerel.cmapi.NetworkSession;
import net.valnerel.cmapi.SdvnClient;
import net.valnerel.cmapi.callback.StatusObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowVpnService;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** State listener -> manager service -> screens, VPN consent, the tunnel built from the session. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerServiceTest {
    /**
     * Credentials the core stub accepts, shared by most tests.
     */
    private static final String ACCOUNT = "91234567@cmhk", PASSWORD = "Sky-2048";

    /**
     * Moves the main looper's clock by whole seconds; idle(0) runs only what is already due.
     */
    private static void idle(long seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * The login screen serves only as a context for logging in, and is returned so a test can
     * pause and stop it.
     */
    private static ActivityController<LoginActivity> loggedIn(String account, String password) {
        ActivityController<LoginActivity> host = Robolectric.buildActivity(LoginActivity.class).setup();
        TestApplication.logIn(host.get(), account, password);
        return host;
    }

    /** A screen (BaseActivity) opened in a session; it asks VPN consent. */
    private static ActivityController<AboutActivity> screenAskingConsent() {
        loggedIn(ACCOUNT, PASSWORD);
        // A non-null prepare result means consent is still needed, so the screen starts the
        // consent activity for a result.
        ShadowVpnService.setPrepareResult(new Intent());
        ActivityController<AboutActivity> screen = Robolectric.buildActivity(AboutActivity.class).setup();
        // Runs posted work so the consent request has been made before the caller looks for it.
        idle(0);
        return screen;
    }

    /** The host starts the started ConnectionService. */
    private static ConnectionService tunnelService() {
        // Creating and starting the service builds the tunnel from the current session on the
        // stubbed VPN builder.
        return Robolectric.buildService(ConnectionService.class).create().startCommand(0, 1).get();
    }

    @Test
    public void consentBuildsTunnelThatFollowsTheSession() {
        ActivityController<AboutActivity> screen = screenAskingConsent();
        IntentForResult consent = shadowOf(screen.get()).getNextStartedActivityForResult();
        // The consent request uses request code 100.
        assertEquals(100, consent.requestCode);
        // Earlier starts are cleared so the next service start seen is the one caused by the
        // consent result. A null prepare result then reports that consent is granted.
        shadowOf(screen.get()).clearStartedServices();
        shadowOf(screen.get()).clearNextStartedActivities();
        ShadowVpnService.setPrepareResult(null);
        // The result arrives between pause and resume, as when the consent screen returns.
        screen.pause();
        shadowOf(screen.get()).receiveResult(consent.intent, Activity.RESULT_OK, null);
        screen.resume();
        idle(0);
        assertEquals(ConnectionService.class.getName(), shadowOf(screen.get()).getNextStartedService().getComponent().getClassName());

        ConnectionService service = tunnelService();
        ShadowVpnBuilder tunnel = ShadowVpnBuilder.getLastEstablished();
        assertEquals(asList("10.66.0.12/16"), tunnel.getAddresses());
        assertEquals(asList("10.66.0.1"), tunnel.getDnsServers());
        assertEquals(asList("10.66.0.0/16", "192.168.1.0/24"), tunnel.getRoutes());
        // Setting up the tunnel handed a DNS backup to the core stub.
        assertNotNull(ShadowCoreIo.dnsBackup());

        // choosing a smart node makes the next poll wake the service (message 4): it rebuilds
        SdvnClient.getInstance().selectSmartNode("sn-home-1");
        idle(1);
        // A different builder instance means the tunnel was established again rather than kept.
        assertNotSame(tunnel, ShadowVpnBuilder.getLastEstablished());

        // disconnecting: message 1 closes the tunnel, message 4 takes the screen back to login
        screen.get().disconnect();
        idle(1);
        // After the disconnect, the tunnel service has stopped itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(LoginActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void smartNodeSubnetsReplaceTheDefaultRouteOnlyWithAutoConnect() {
        loggedIn("carol@acme", "carol-secret");
        ConnectionService service = tunnelService();
        // For this account, with auto-connect on, the smart node's subnets are the only routes.
        assertEquals(asList("10.20.0.0/16", "10.30.1.0/24"), ShadowVpnBuilder.getLastEstablished().getRoutes());

        SdvnClient.getInstance().setAutoConnect(false);
        // Message 4 rebuilds the tunnel at once; with auto-connect off, the single route covers
        // every address.
        service.handler.sendEmptyMessage(4);
        idle(0);
        assertEquals(asList("0.0.0.0/0"), ShadowVpnBuilder.getLastEstablished().getRoutes());
    }

    @Test
    public void refusedConsentLogsOut() {
        ActivityController<AboutActivity> screen = screenAskingConsent();
        IntentForResult consent = shadowOf(screen.get()).getNextStartedActivityForResult();
        // Cancelled consent logs out, leaving state 4.
        shadowOf(screen.get()).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        idle(1);
        assertEquals(4, SdvnClient.getInstance().getTunnelStatus().getState());
    }

    @Test
    public void progressScreenCancelsLoginAndClosesWhenEstablished() {
        ActivityController<LoginActivity> host = Robolectric.buildActivity(LoginActivity.class).setup();
        ShadowVpnService.setPrepareResult(null);
        // Starts a login with a no-op callback, so the progress screen has an attempt to cancel.
        SdvnClient.getInstance().login(host.get(), ACCOUNT, PASSWORD, 1, code -> { });
        Intent loginDialog = new Intent(host.get(), ProgressActivity.class).putExtra("isLoginDialog", true).putExtra("tip", "Connecting to Home");
        ProgressActivity progress = Robolectric.buildActivity(ProgressActivity.class, loginDialog).setup().get();
        assertEquals("Connecting to Home", ((TextView) progress.findViewById(R.id.progress_tv_tip)).getText().toString());
        progress.findViewById(R.id.progress_btn_cancel).performClick();
        idle(1);
        assertTrue(progress.isFinishing());
        assertEquals(4, SdvnClient.getInstance().getTunnelStatus().getState());

        TestApplication.logIn(host.get(), ACCOUNT, PASSWORD);
        ProgressActivity waiting = Robolectric.buildActivity(ProgressActivity.class).setup().get();
        // Opened without the login-dialog extra, the progress screen hides its cancel button.
        assertEquals(View.GONE, waiting.findViewById(R.id.progress_btn_cancel).getVisibility());
        tunnelService();
        // Building the tunnel finishes the waiting screen with no idle call in between.
        assertTrue(waiting.isFinishing());
    }

    /** A screen that turns the connection off before onCreate. */
    public static class Unconnected extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setAutoConnect(false);
            super.onCreate(savedInstanceState);
        }
    }

    @Test
    public void screenThatNeverBoundUnbindsNothingAndServiceDeathStopsTheRetries() {
        // as on a device, unbinding a connection that was never bound throws
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true);
        Robolectric.buildActivity(Unconnected.class).setup().destroy();

        loggedIn(ACCOUNT, PASSWORD);
        Robolectric.buildActivity(AboutActivity.class).setup();
        // Killing the bound service and then running a second of looper time must not throw; the
        // test has no other assertion.
        TestApplication.lastBoundServiceDies();
        idle(1);
    }

    @Test
    public void disconnectInBackgroundNotifies() {
        ActivityController<LoginActivity> host = loggedIn(ACCOUNT, PASSWORD);
        tunnelService();
        // The host is stopped before the disconnect, so the app is in the background when the
        // status changes.
        host.pause().stop();
        SdvnClient.getInstance().disconnect();
        idle(1);
        // Exactly one notification is posted.
        assertEquals(1, shadowOf(host.get().getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void observerMayUnsubscribeWhileTold() {
        SdvnClient client = SdvnClient.getInstance();
        int[] told = new int[3];
        for (int i = 0; i < told.length; i++) {
            int index = i;
            client.subscribe(new StatusObserver() {
                @Override
                public void onStatusUpdate(NetworkSession status) {
                    told[index]++;
                    // The first observer unsubscribes from inside its own callback, and the others
                    // must still be told.
                    if (index == 0) client.unsubscribe(this);
                }
            });
        }
        idle(2);
        // In two seconds of polling, observer 0 is told once, and the other two are told equally
        // and more than once.
        assertEquals(1, told[0]);
        assertEquals(told[1], told[2]);
        assertTrue(told[1] > 1);
    }
}
