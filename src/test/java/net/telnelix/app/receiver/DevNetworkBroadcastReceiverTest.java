/*
 * Robolectric tests that fake connectivity changes and check two listeners of the network
 * receiver: the login screen's no-network hint and the slide show's early move to login. The
 * network helper sets the shadow connectivity manager's active network to connected or
 * disconnected Wi-Fi. It then sends the connectivity broadcast and idles the main looper, so the
 * listeners have run before the caller asserts.
 */
package net.telnelix.app.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import net.telnelix.app.R;
import net.telnelix.app.activities.LoginActivity;
import net.telnelix.app.activities.SlideShowActivity;
import net.telnelix.app.bean.ErrorCodeToResId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A connectivity broadcast reaches the receiver's listeners: the login hint and the slide show. */
@RunWith(RobolectricTestRunner.class)
public class DevNetworkBroadcastReceiverTest {

    private static void network(boolean up) {
        Context app = RuntimeEnvironment.getApplication();
        NetworkInfo.State state = up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        // The active network is set before the broadcast, so the new state is in place when the
        // broadcast is delivered.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void loginScreenShowsAndHidesTheNoNetworkHint() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        TextView hint = login.get().findViewById(R.id.tv_hint);
        assertEquals(View.INVISIBLE, hint.getVisibility());
        network(false);
        assertEquals(View.VISIBLE, hint.getVisibility());
        // The hint text is the string that ErrorCodeToResId maps from error code 3.
        assertEquals(login.get().getString(ErrorCodeToResId.dr2String(3)), hint.getText().toString());
        network(true);
        assertEquals(View.INVISIBLE, hint.getVisibility());
        login.pause().stop().destroy();
    }

    @Test
    public void slideShowMovesOnWhenTheNetworkDropsAtOnce() {
        ActivityController<SlideShowActivity> slides = Robolectric.buildActivity(SlideShowActivity.class).setup();
        network(false);
        // The move to login is not immediate; it comes within 100 ms of looper time after the
        // drop.
        assertFalse(slides.get().isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(slides.get().isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(slides.get()).getNextStartedActivity().getComponent().getClassName());
        // the slides' own move on a second after the start is dropped: the next screen opens once
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // No second start after another second shows that the slides' own timed move was
        // cancelled.
        assertNull(shadowOf(slides.get()).getNextStartedActivity());
        slides.pause().stop().destroy();
    }
}
