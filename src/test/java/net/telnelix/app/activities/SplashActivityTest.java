/*
 * Robolectric tests that drive the launcher screen and the core client: each test builds an
 * activity, or wraps the client's core I/O, and checks what was started or sent. The first test
 * relies on the order of its steps. The login-screen check must run before TestApplication.logIn
 * creates a session, because a splash built after login opens the main screen instead.
 */
package net.telnelix.app.activities;

import android.app.Activity;
import android.content.Intent;

import java.time.Duration;

import net.telnelix.app.TestApplication;
import net.telnelix.app.services.ConnectionManagerService;
import net.valnerel.cmapi.CoreIo;
import net.valnerel.cmapi.SdvnClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher screen starts the manager service and opens login or, in a session, the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Runs one second of main-looper time so the splash's delayed move fires. It then requires the
     * splash to be finishing and returns the class name of the activity it started.
     */
    private static String next(Activity splash) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opensLoginWithoutSessionAndMainScreenInOne() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), next(splash));
        Intent service = shadowOf(splash.getApplication()).getNextStartedService();
        assertEquals(ConnectionManagerService.class.getName(), service.getComponent().getClassName());

        // Logging in changes what a new splash chooses, so a second splash is built only after the
        // session exists.
        TestApplication.logIn(splash, "carol@acme", "carol-secret");
        assertEquals(NewMainActivity.class.getName(), next(Robolectric.buildActivity(SplashActivity.class).setup().get()));
    }

    @Test
    public void filterRulesReachTheCoreWithTheirFile() {
        String[] sent = new String[1];
        // Wraps the core I/O so the last JSON request is kept in sent while super.invoke still
        // passes it on and returns the real reply.
        SdvnClient.getInstance().coreIo = new CoreIo() {
            @Override
            public String invoke(String json) {
                sent[0] = json;
                return super.invoke(json);
            }
        };
        SdvnClient.getInstance().setFilterRules(true, "rules.txt", false, new String[]{"*.corp.example"});
        // The captured JSON doubles as the failure message, so a mismatch shows the whole request.
        assertTrue(sent[0], sent[0].contains("\"file\":\"rules.txt\""));
    }
}
