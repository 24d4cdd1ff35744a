/*
 * Traces the route to a host by sending single pings with a time-to-live that rises from 1 to at
 * most 30, reading which address answers each one. The first reply's PING header gives the target
 * address, and each hop that reports back is pinged again on its own for a round-trip time.
 * Results build up in a HopsBean list, while an optional listener gets one text line per step and
 * may end the loop after any step.
 */
package net.telnelix.app.checknetp.client;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.telnelix.app.checknetp.bean.HopsBean;

public class TraceRoute {

    public static List<HopsBean> traceRoute(String host, TraceListener listener) {
        List<HopsBean> hops = new ArrayList<>();
        String curAddr = "";
        String preAddr = "";
        String targetAddr = "";
        // The host is joined into a command string that is split on whitespace, so only a single
        // argument not starting with "-" gets through; anything else returns an empty list without
        // running ping.
        if (!isHostArgument(host)) {
            return hops;
        }

        int ttl = 1;
        do {
            String result = PingUtils.runCommand("ping -c 1 -t " + ttl + " " + host);
            if (ttl == 1) {
                targetAddr = parseTargetAddress(result);
                if (TextUtils.isEmpty(targetAddr)) {
                    return hops;
                }
                if (listener != null) {
                    listener.onMessage(": " + host + "(" + targetAddr + ")\r\n");
                }
            }
            curAddr = parseHopAddress(result);
            // A hop is kept only if it has an address, differs from the previous step's address
            // and passes the same argument check, because it goes into a second ping command.
            if (!TextUtils.isEmpty(curAddr) && !preAddr.equals(curAddr) && isHostArgument(curAddr)) {
                Integer avgRtt = PingUtils.parseAvgRtt(PingUtils.runCommand("ping -c 1 " + curAddr));
                if (avgRtt == -1) {
                    avgRtt = null;
                }
                hops.add(new HopsBean(curAddr, avgRtt));

                if (listener != null) {
                    listener.onMessage("\t" + ttl + ".\t  " + (avgRtt == null ? "*" : avgRtt) + " ms\t  " + curAddr + "\r\n");
                }
            } else {
                if (!(hops.size() != 0 && "0.0.0.0".equals(hops.get(hops.size() - 1).getIp()))) {
                    hops.add(new HopsBean("0.0.0.0", null));
                }
                if (listener != null) {
                    listener.onMessage("\t" + ttl + ".\t  * ms\t  ***\r\n");
                }
            }
            if (listener != null && listener.shouldStop()) {
                return hops;
            }
            if (curAddr.equals(targetAddr)) {
                break;
            }
            if (ttl == 30) {
                break;
            }
            ttl++;
            preAddr = curAddr;
        } while (true);
        return hops;
    }

    /**
     * PING host.example (203.0.113.5): 56 data bytes
     * From gw.example (172.16.0.1): Time to live exceeded
     */
    private static String parseHopAddress(String pingResult) {
        String hopAddress = "";
        if (pingResult.contains("From")) {
            String substring = pingResult.substring(pingResult.indexOf("From") + 5);
            if (substring.contains("(")) {
                hopAddress = substring.substring(substring.indexOf("(") + 1, substring.indexOf(")"));
            } else {
                String firstLine = substring.substring(0, substring.indexOf("\n"));
                hopAddress = firstLine.substring(0, firstLine.contains(":") ? firstLine.indexOf(":") : firstLine.indexOf(" "));
            }

        } else if (pingResult.contains("from")) {
            String substring = pingResult.substring(pingResult.indexOf("from") + 5);
            if (substring.contains("(")) {
                hopAddress = substring.substring(substring.indexOf("(") + 1, substring.indexOf(")"));
            } else {
                String firstLine = substring.substring(0, substring.indexOf("\n"));
                hopAddress = firstLine.substring(0, firstLine.contains(":") ? firstLine.indexOf(":") : firstLine.indexOf(" "));
            }

        }
        return hopAddress;
    }

    private static boolean isHostArgument(String value) {
        if (TextUtils.isEmpty(value) || value.startsWith("-")) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            if (Character.isWhitespace(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * PING host.example (203.0.113.5): 56 data bytes
     * From gw.example (172.16.0.1): Time to live exceeded
     */
    private static String parseTargetAddress(String pingResult) {
        String targetAddress = "";
        if (pingResult.contains("PING")) {
            targetAddress = pingResult.substring(pingResult.indexOf("(") + 1, pingResult.indexOf(")"));
        }
        return targetAddress;
    }

    /**
     * onMessage gets lines ending in "\r\n"; shouldStop is checked once per TTL, after that step's
     * line has been sent.
     */
    public interface TraceListener {

        void onMessage(String msg);

        boolean shouldStop();
    }

}
