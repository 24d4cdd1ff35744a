/*
 * Stand-in for the Android launcher: Robolectric is the host that loads the app here. It starts
 * the app as a tap on its icon does (the application MyApplication, then the launcher activity
 * SplashActivity) and prints what happens. It uses the app's own application class, so the SDK's
 * app-key check runs as it does on a device.
 */
package net.telnelix.stubs;

import android.content.Intent;

import net.telnelix.app.activities.SplashActivity;
import net.telnelix.app.base.MyApplication;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class Launcher {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.out.println("Starting net.telnelix.app: MyApplication, then SplashActivity");
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            Throwable cause = failure.getException();
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            System.out.println("The app stopped: " + cause);
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        System.out.println("SplashActivity shown");
        Shadows.shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = Shadows.shadowOf(splash.get()).getNextStartedActivity();
        System.out.println("Next screen: " + (next == null ? "none" : next.getComponent().getClassName()));
    }
}
