package net.telnelix.app;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import net.telnelix.app.activities.NewMainActivity;
import net.telnelix.app.util.UiUtils;

import org.robolectric.Robolectric;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Test helper for the main screen's jobs: a session on the core stand-in and taps on its screens. */
public final class MainScreen {
    public static final String ACCOUNT = "91234567@cmhk", PASSWORD = "Sky-2048";
    public static final String CAROL = "carol@acme", CAROL_PASSWORD = "carol-secret";

    private MainScreen() {
    }

    /** Logs in and opens NewMainActivity as the login screen does, once the session is up. */
    public static NewMainActivity open(String account, String password) {
        TestApplication.logIn(Robolectric.setupActivity(Activity.class), account, password);
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        idle(1000);
        return main;
    }

    public static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Taps once UiUtils' 800 ms rapid-click window (a static that outlives a test) has passed, then
     * runs what the tap posted (ButterKnife re-enables its clicks by a post).
     */
    public static void tap(View view) {
        UiUtils.isRapidClick();
        idle(1000);
        view.performClick();
        idle(100);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
