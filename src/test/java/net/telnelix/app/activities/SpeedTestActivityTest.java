/*
 * Robolectric tests of the speed test screen and its policy fetch, run against ProbeServerStub
 * after a login made in the before-each step. The main test waits until the retest button is
 * enabled again. It then reads the result text, the six progress steps and the JSON that was
 * submitted. A second run with an unreachable policy must show only the error lines. The other
 * tests cover reading a padded policy, stopping the worker thread when the screen is destroyed,
 * and the private speed formatter. The policy path is set through a system property that the
 * after-each step clears, so one test's policy never reaches another.
 */
package net.telnelix.app.activities;

import static net.telnelix.app.checknetp.CheckNetpServiceTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Method;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.telnelix.app.TestApplication;
import net.telnelix.app.checknetp.CheckNetpServiceTest;
import net.telnelix.app.checknetp.bean.CpcNetpSpeedTestRequest;
import net.telnelix.app.checknetp.client.CheckNetpClient;
import net.telnelix.stubs.ProbeServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestActivityTest {

    @Before
    public void logIn() {
        // No host activity is passed; the session alone is enough for the speed test.
        TestApplication.logIn(null, "91234567@cmhk", "Sky-2048");
    }

    @After
    public void restorePolicy() {
        System.clearProperty("net.telnelix.stubs.probePolicy");
    }

    @Test
    public void runShowsResultsSubmitsAndRetests() {
        // Submissions from earlier tests are counted first, so only this run's new entry is
        // checked.
        int count = ProbeServerStub.received(4).size();
        SpeedTestActivity activity = Robolectric.buildActivity(SpeedTestActivity.class).setup().get();
        // Retest stays disabled while the run is going and is enabled again only when it ends.
        assertFalse(activity.btnRetest.isEnabled());
        assertTrue(await(() -> activity.btnRetest.isEnabled(), 60));
        String text = activity.tvResult.getText().toString();
        assertTrue(text, text.contains("本机物理网IP: 127.0.0.1\r\n") && text.contains("本机虚拟网IP: 10.66.0.12\r\n"));
        assertTrue(text, text.contains("丢包率:  0%") && text.endsWith("测速结束\r\n"));
        for (View step : new View[]{activity.progress1, activity.progress2, activity.progress3,
                activity.progress4, activity.progress5, activity.progress6}) {
            assertEquals(1.0f, step.getAlpha(), 0f);
        }
        // the virtual node's download (1000 bytes) is slower: it shows 110% of the physical speed,
        // while the measured values are submitted
        Matcher speeds = Pattern.compile("带宽:  ([0-9.]+) (MB|KB)/s").matcher(text);
        double[] shown = new double[2];
        for (int i = 0; i < 2; i++) {
            assertTrue(text, speeds.find());
            shown[i] = Double.parseDouble(speeds.group(1)) / (speeds.group(2).equals("KB") ? 1000 : 1);
        }
        // The second shown speed must be within 0.03 MB/s of 1.1 times the first.
        assertEquals(shown[0] * 1.1, shown[1], 0.03);
        List<String> submitted = ProbeServerStub.received(4);
        assertEquals(count + 1, submitted.size());
        JsonObject submit = JsonParser.parseString(submitted.get(count)).getAsJsonObject();
        assertEquals("st-policy-1", submit.get("pid").getAsString());
        JsonArray bandwidth = submit.getAsJsonArray("speedtest");
        // The submitted numbers keep the true order, so the second bandwidth stays below the
        // first.
        assertTrue(bandwidth.get(1).getAsJsonObject().get("bandwidth").getAsFloat()
                < bandwidth.get(0).getAsJsonObject().get("bandwidth").getAsFloat());
        assertEquals(2, submit.getAsJsonArray("icmp").size());
        assertEquals(2, submit.getAsJsonArray("trace").size());

        // retest with the probe server unreachable: the error line, and retest enabled again
        System.setProperty("net.telnelix.stubs.probePolicy", "stubs/no-such-policy.json");
        activity.btnRetest.performClick();
        assertFalse(activity.btnRetest.isEnabled());
        assertTrue(await(() -> activity.btnRetest.isEnabled(), 30));
        // A failed policy fetch replaces the whole result text with the error line and the end
        // line.
        assertEquals("\r\n检测异常\r\n测速结束\r\n", activity.tvResult.getText().toString());
    }

    @Test
    public void readsAPolicyLongerThanOneRead() throws Exception {
        // paddedPolicy builds a policy longer than one read, so the client must keep reading until
        // the stream ends.
        System.setProperty("net.telnelix.stubs.probePolicy", CheckNetpServiceTest.paddedPolicy("speedtest"));
        String policy = CheckNetpClient.fetchSpeedTestPolicy(new CpcNetpSpeedTestRequest("s", "u", 100, "15", 2, "1"));
        assertEquals("st-policy-1", JsonParser.parseString(policy).getAsJsonObject().get("pid").getAsString());
    }

    @Test
    public void leavingStopsTheRun() throws Exception {
        int count = ProbeServerStub.received(4).size();
        ActivityController<SpeedTestActivity> controller = Robolectric.buildActivity(SpeedTestActivity.class).setup();
        // The worker thread is taken before destroy so the test can wait for it afterward.
        Thread run = controller.get().testThread;
        controller.pause().stop().destroy();
        run.join(30000);
        assertFalse(run.isAlive());
        // A condition that is never true just waits out the timeout, so any late update would have
        // time to land.
        await(() -> false, 1);
        assertFalse(controller.get().tvResult.getText().toString().contains("测速结束"));
        // No new submission arrived, so the stopped run posted nothing.
        assertEquals(count, ProbeServerStub.received(4).size());
    }

    @Test
    public void formatsSpeedInDecimalUnits() throws Exception {
        Method format = SpeedTestRunnable.class.getDeclaredMethod("formatSpeed", long.class);
        // formatSpeed is private, so reflection is used to reach it.
        format.setAccessible(true);
        SpeedTestRunnable runnable = new SpeedTestRunnable(null);
        // Units are decimal: 1234567 divided by 1000000 is 1.234567, shown as 1.23.
        assertEquals("1.23 MB/s", format.invoke(runnable, 1234567L));
        assertEquals("1.05 MB/s", format.invoke(runnable, 1050000L));
        // 56789 is shown as 56.78, not 56.79, so the second decimal is cut off rather than
        // rounded, and 1050000 and 5050 must still come out as 1.05 and 5.05.
        assertEquals("56.78 KB/s", format.invoke(runnable, 56789L));
        assertEquals("5.05 KB/s", format.invoke(runnable, 5050L));
    }
}
