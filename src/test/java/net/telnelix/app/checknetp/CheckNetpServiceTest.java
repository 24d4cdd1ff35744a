/*
 * Robolectric tests for the probing service. Each test logs in, starts CheckNetpService one or
 * more times, advances the main looper and then polls the probe server stub for what arrived. The
 * tests read ProbeServerStub.received(1) as policy requests and received(2) as submitted rounds,
 * and compare counts before and after a step rather than absolute values. Rounds run on background
 * threads that post back to the main looper, so await alternates looper idling with real sleeps. A
 * system property points the stub at another policy file, and the @After hook clears it so one
 * test's policy never reaches the next.
 */
package net.telnelix.app.checknetp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.telnelix.app.TestApplication;
import net.telnelix.app.services.ConnectionManagerService;
import net.telnelix.stubs.ProbeServerStub;
import net.valnerel.cmapi.ConnectionService;
import net.valnerel.cmapi.SdvnClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class CheckNetpServiceTest {
    /**
     * System property that the stub reads to find the policy file it serves.
     */
    private static final String POLICY = "net.telnelix.stubs.probePolicy";

    @Before
    public void logIn() {
        // Every test needs a session before the service fetches a policy; no activity is passed.
        TestApplication.logIn(null, "91234567@cmhk", "Sky-2048");
    }

    @After
    public void restorePolicy() {
        System.clearProperty(POLICY);
    }

    @Test
    public void probesByPolicyWhileTunnelIsUp() {
        // The manager service and the started tunnel service together bring the tunnel up before
        // probing begins.
        Robolectric.buildService(ConnectionManagerService.class).create();
        Robolectric.buildService(ConnectionService.class, new Intent()).create().startCommand(0, 1);
        // a smart node selected rebuilds the tunnel; the session still runs one probe loop
        SdvnClient.getInstance().selectSmartNode("sn-home-1");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<Intent> starts = new ArrayList<>();
        // Drains every service start recorded on the application and keeps only those aimed at
        // CheckNetpService, since the smart-node rebuild may have requested more than one.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (CheckNetpService.class.getName().equals(intent.getComponent().getClassName())) {
                starts.add(intent);
            }
        }
        // Policy-request count taken before the service is created here, so the later +1 means one
        // fetch across all the starts.
        int policies = ProbeServerStub.received(1).size();
        int first = startAndAwaitFirstRound(starts.toArray(new Intent[0]));
        // An await whose condition never holds is a plain 3-second wait that keeps the looper
        // turning, so a second loop would have time to submit.
        await(() -> false, 3); // another loop would submit its round now
        // However many starts were delivered, only one policy fetch and one first round may
        // appear.
        assertEquals(policies + 1, ProbeServerStub.received(1).size());
        assertEquals(first + 1, ProbeServerStub.received(2).size());
        JsonObject submit = JsonParser.parseString(last()).getAsJsonObject();
        assertEquals("np-policy-1", submit.get("pid").getAsString());
        assertEquals("127.0.0.2", submit.getAsJsonArray("icmp").get(1).getAsJsonObject().get("host").getAsString());
        assertEquals(0, submit.getAsJsonArray("icmp").get(0).getAsJsonObject().get("lost").getAsInt());
        assertEquals("127.0.0.1", submit.getAsJsonArray("trace").get(0).getAsJsonObject()
                .getAsJsonArray("hops").get(0).getAsJsonObject().get("ip").getAsString());
        // the next round, one submission, comes within the policy's period (1 minute)
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        // first is the count before the first round, so a count above first + 1 means the second
        // round has arrived.
        assertTrue(await(() -> ProbeServerStub.received(2).size() > first + 1, 30));
        await(() -> false, 3);
        // Exactly one more submission is allowed, and its icmp array holds two entries.
        assertEquals(first + 2, ProbeServerStub.received(2).size());
        assertEquals(2, JsonParser.parseString(last()).getAsJsonObject().getAsJsonArray("icmp").size());
        // the tunnel leaves state 3: the next round stops without submitting
        SdvnClient.getInstance().logout();
        assertTrue(await(() -> SdvnClient.getInstance().getTunnelStatus().getState() != 3, 30));
        assertNoMoreRounds();
    }

    @Test
    public void stopsWhenPolicyEndPasses() throws Exception {
        File policy = File.createTempFile("policy", ".json");
        policy.deleteOnExit();
        String text = new String(Files.readAllBytes(new File("stubs/probe-policy.json").toPath()), "UTF-8");
        // A plain string replace shortens the policy's end from 3600 to 30, so the stub file must
        // contain exactly "end": 3600. The three one-minute idles that follow then run past the
        // new end.
        Files.write(policy.toPath(), text.replace("\"end\": 3600", "\"end\": 30").getBytes("UTF-8"));
        System.setProperty(POLICY, policy.getPath());
        startAndAwaitFirstRound(new Intent());
        assertNoMoreRounds();
    }

    @Test
    public void readsAPolicyLongerThanOneRead() throws Exception {
        // Pads the netp object so the served reply is long; the test passes if a first round still
        // arrives.
        System.setProperty(POLICY, paddedPolicy("netp"));
        startAndAwaitFirstRound(new Intent());
    }

    /** The stub's policy data with a long extra field in the given object, so its reply takes several reads. */
    public static String paddedPolicy(String key) throws Exception {
        File policy = File.createTempFile("policy", ".json");
        policy.deleteOnExit();
        JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/probe-policy.json").toPath()), "UTF-8")).getAsJsonObject();
        // The 300000-character field is added to the object named by key, which must exist, or
        // getAsJsonObject returns null and this line throws.
        json.getAsJsonObject(key).addProperty("pad", "x".repeat(300000));
        Files.write(policy.toPath(), json.toString().getBytes("UTF-8"));
        return policy.getPath();
    }

    /** Runs the service once per start; it fetches its policy after 3 s and probes at once (start 0). */
    private static int startAndAwaitFirstRound(Intent... starts) {
        ServiceController<CheckNetpService> service = Robolectric.buildService(CheckNetpService.class).create();
        for (int i = 0; i < starts.length; i++) {
            // Start ids begin at 1 and rise with each intent, and all are delivered to the one
            // created service instance.
            service.withIntent(starts[i]).startCommand(0, i + 1);
        }
        // Submission count before the fetch delay; callers use the returned value as the base for
        // their one-more and two-more checks.
        int count = ProbeServerStub.received(2).size();
        // Three seconds of looper time let the delayed policy fetch fire. The round then runs on
        // another thread, so await polls for its submission.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(await(() -> ProbeServerStub.received(2).size() > count, 30));
        return count;
    }

    private static void assertNoMoreRounds() {
        int count = ProbeServerStub.received(2).size();
        // Three one-minute periods, each followed by a real 3-second wait, must leave the
        // submission count unchanged.
        for (int i = 0; i < 3; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
            await(() -> false, 3); // the round's thread pings before it checks the state
        }
        assertEquals(count, ProbeServerStub.received(2).size());
    }

    private static String last() {
        List<String> list = ProbeServerStub.received(2);
        // Fails with an index exception if the stub has no submission yet.
        return list.get(list.size() - 1);
    }

    /** Runs the main looper (posts from background threads) until the condition holds or time is up. */
    public static boolean await(BooleanSupplier condition, int seconds) {
        // The deadline is wall-clock time, while each iteration also advances the looper 100 ms.
        // With 20 ms sleeps, a 3-second await can run up to about 150 iterations, which is about
        // 15 s of looper time.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Interruption becomes an unchecked failure, so callers need no throws clause.
                throw new IllegalStateException(e);
            }
        }
        // Checks the condition once more, so a deadline reached just as the condition turned true
        // still reports true.
        return condition.getAsBoolean();
    }
}
