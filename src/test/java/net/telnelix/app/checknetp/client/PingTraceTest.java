/*
 * Robolectric tests for the ping and trace helpers. One test runs a real ping against loopback and
 * parses fixed ping text, including empty text. The other traces a loopback address through a
 * listener that collects each output line.
 */
package net.telnelix.app.checknetp.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.telnelix.app.checknetp.bean.HopsBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PingTraceTest {

    @Test
    public void parsesPingOutputAndNoOutput() {
        // Runs a real ping, so the test host needs a ping command. Only bounds are checked on its
        // output, because timings vary.
        String real = PingUtils.runCommand("ping -c 2 127.0.0.1");
        assertEquals(0, PingUtils.parseLostPackets(real));
        assertTrue(PingUtils.parseMinRtt(real) >= 0 && PingUtils.parseMaxRtt(real) >= PingUtils.parseAvgRtt(real));
        String lossy = "PING 192.0.2.7 (192.0.2.7) 56(84) bytes of data.\n\n--- 192.0.2.7 ping statistics ---\n"
                + "10 packets transmitted, 7 received, 30% packet loss, time 9012ms\n"
                + "rtt min/avg/max/mdev = 4.210/10.600/20.100/3.300 ms\n";
        assertEquals(3, PingUtils.parseLostPackets(lossy));
        // The RTT values are rounded: 4.210 gives 4, 10.600 gives 11 and 20.100 gives 20. Loss is
        // 10 sent with 7 received, so 3 lost.
        assertEquals(4, PingUtils.parseMinRtt(lossy));
        assertEquals(11, PingUtils.parseAvgRtt(lossy));
        assertEquals(20, PingUtils.parseMaxRtt(lossy));
        // Empty text gives -1 from each parser rather than 0, so callers can tell missing output
        // from a clean result.
        assertEquals(-1, PingUtils.parseLostPackets(""));
        assertEquals(-1, PingUtils.parseMinRtt(""));
        assertEquals(-1, PingUtils.parseAvgRtt(""));
    }

    @Test
    public void traceStopsAtTarget() {
        final List<String> lines = new ArrayList<>();
        List<HopsBean> hops = TraceRoute.traceRoute("127.0.0.2", new TraceRoute.TraceListener() {
            @Override
            public void onMessage(String msg) {
                lines.add(msg);
            }

            @Override
            public boolean shouldStop() {
                return false;
            }
        });
        // A loopback target answers at the first hop, so the trace ends after one hop.
        assertEquals(1, hops.size());
        assertEquals("127.0.0.2", hops.get(0).getIp());
        // The first listener line names the target host and its resolved address, and the hop line
        // follows with its number and IP.
        assertEquals(": 127.0.0.2(127.0.0.2)\r\n", lines.get(0));
        assertTrue(lines.get(1).startsWith("\t1.\t") && lines.get(1).endsWith("127.0.0.2\r\n"));
        // An option-like argument with no listener gives an empty list.
        assertTrue(TraceRoute.traceRoute("-f", null).isEmpty());
    }
}
