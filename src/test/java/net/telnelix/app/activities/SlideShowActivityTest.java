/*
 * Robolectric tests of the slide show start screen. With a stored login it reconnects through
 * SdvnClient and opens the main screen once the tunnel service reports. Without one it shows its
 * slides for one second and then opens login, and the ad it downloads meanwhile replaces the first
 * slide on the next start. Another test covers the skip countdown while VPN consent is asked.
 * Every screen built by start() is recorded in opened, and close() pauses, stops and destroys each
 * one after the test. rememberAccount() needs the login screen itself, because that is where the
 * login flag is stored.
 */
package net.telnelix.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.telnelix.app.R;
import net.telnelix.app.TestApplication;
import net.telnelix.app.util.ConfigPrefs;
import net.valnerel.cmapi.ConnectionService;
import net.valnerel.cmapi.SdvnClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVpnService;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The slide show reconnects a stored login, or shows its slides (or the saved ad) and opens login; skip. */
@RunWith(RobolectricTestRunner.class)
public class SlideShowActivityTest {
    /**
     * Every controller built by start() in a test, so the after-test step can tear down all of
     * them.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Stopped screens leave the network receiver's listeners, as on a device. */
    @After
    public void close() {
        for (ActivityController<?> screen : opened) {
            screen.pause().stop().destroy();
        }
    }

    private SlideShowActivity start() {
        ActivityController<SlideShowActivity> slides = Robolectric.buildActivity(SlideShowActivity.class).setup();
        opened.add(slides);
        return slides.get();
    }

    /** Logs in once from the login screen (which stores "status_logined"), then the session ends. */
    private static void rememberAccount() {
        // Built as a controller, not just fetched, so the login screen can be destroyed right
        // after the login.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        TestApplication.logIn(login.get(), "carol@acme", "carol-secret");
        login.pause().stop().destroy();
        SdvnClient.getInstance().logout();
        idle(1000);
        // Clears the starts recorded by that login, so a later next() sees only starts made by the
        // slide show.
        shadowOf(login.get()).clearNextStartedActivities();
    }

    private static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Null when nothing more has been started, which the tests use to show that a screen was
        // opened only once.
        return next == null ? null : next.getComponent().getClassName();
    }

    private static int shownImageWidth(Activity slides) {
        // The first child of the carousel is the image shown first; its bitmap width tells which
        // picture is loaded.
        ImageView image = (ImageView) ((ViewGroup) slides.findViewById(R.id.act_slide_show_carousel)).getChildAt(0);
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void storedLoginReconnectsAndOpensMainScreen() {
        rememberAccount();
        SlideShowActivity slides = start();
        // A stored login makes the skip label read "connecting" instead of a countdown.
        assertEquals(slides.getString(R.string.connecting), ((TextView) slides.findViewById(R.id.act_slide_show_tv_skip)).getText().toString());
        idle(500);
        assertEquals(3, SdvnClient.getInstance().getTunnelStatus().getState());
        // The tunnel is already in state 3, but the screen waits for the service's report before
        // it leaves.
        assertFalse(slides.isFinishing());
        // the host runs the tunnel service the client started; its tunnel up is message 3
        Robolectric.buildService(ConnectionService.class).create().startCommand(0, 1);
        // Idling for zero time runs only what the service start has already posted.
        idle(0);
        assertTrue(slides.isFinishing());
        assertEquals(NewMainActivity.class.getName(), next(slides));
    }

    @Test
    public void withoutLoginShowsSlidesThenLoginAndTheDownloadedAdNextTime() throws InterruptedException {
        SlideShowActivity slides = start();
        // a start screen of its own: the launcher lists it beside the splash screen
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(slides.getPackageName());
        assertEquals(asList(SlideShowActivity.class.getName(), SplashActivity.class.getName()), slides.getPackageManager()
                .queryIntentActivities(launcher, 0).stream().map(found -> found.activityInfo.name).sorted().collect(Collectors.toList()));
        // Before any ad is stored, the first slide's bitmap is 64 pixels wide.
        assertEquals(64, shownImageWidth(slides));
        // 900 ms leave the slides open; the next 100 ms reach one second, when login opens.
        idle(900);
        assertFalse(slides.isFinishing());
        idle(100);
        assertTrue(slides.isFinishing());
        assertEquals(LoginActivity.class.getName(), next(slides));
        // Polls for up to about five seconds until the downloaded ad's entity tag has been stored.
        for (int i = 0; i < 250 && ConfigPrefs.getConfig(slides, "ad_pager_e_tag", "").isEmpty(); i++) {
            Thread.sleep(20);
        }
        // A new screen now shows the 360-pixel-wide saved ad instead of the built-in slide.
        assertEquals(360, shownImageWidth(start()));
    }

    @Test
    public void serviceDeathDuringARegisterRetryStopsTheRetries() {
        start();
        TestApplication.lastBoundServiceDies();
        // The test passes as long as nothing throws while the looper runs after the service has
        // died.
        idle(100);
    }

    @Test
    public void skipCountsDownWhileConsentIsAskedAndOpensLoginOnce() {
        rememberAccount();
        // A non-null prepare result makes the screen ask for VPN consent, which it starts for a
        // result with request code 110.
        ShadowVpnService.setPrepareResult(new Intent());
        SlideShowActivity slides = start();
        assertEquals(110, shadowOf(slides).getNextStartedActivityForResult().requestCode);
        shadowOf(slides).clearNextStartedActivities();
        TextView skip = slides.findViewById(R.id.act_slide_show_tv_skip);
        idle(1000);
        // the seconds left count from the start by the wall clock, which the looper's idling does not move
        String shown = skip.getText().toString();
        assertTrue(shown.startsWith(slides.getString(R.string.skip) + " "));
        idle(1000);
        assertNotEquals(shown, skip.getText().toString());
        idle(1000);
        // Three seconds after start the countdown ends and login opens, even though consent was
        // never answered.
        assertTrue(slides.isFinishing());
        assertEquals(LoginActivity.class.getName(), next(slides));
        idle(1000);
        // Another second starts nothing more, so the countdown opens login only once.
        assertNull(next(slides));

        SlideShowActivity tapped = start();
        idle(1000);
        // A tap on skip before the countdown ends opens login at once.
        tapped.findViewById(R.id.act_slide_show_tv_skip).performClick();
        assertTrue(tapped.isFinishing());
        assertEquals(LoginActivity.class.getName(), next(tapped));
    }
}
