/*
 * Holds one speed-test submission: device and client fields next to three result lists, one of
 * bandwidth measurements, one of ping summaries and one of traceroutes. Fields are filled through
 * the constructor and can later be replaced through setters, and the class runs no logic of its
 * own. The nested types are static, so each is built on its own and handed to the outer
 * constructor inside a List.
 */
package net.telnelix.app.checknetp.bean;

import java.util.Arrays;
import java.util.List;

public class CpcNetpSpeedTestSubmit {

    private String pid;
    private String id;
    private String username;
    private int os;
    private String osver;
    private int client;
    private String cver;
    /**
     * The three lists are stored as the caller's own references and are not copied, so a caller
     * that edits a list after construction changes what this object holds; a null list is kept as
     * given.
     */
    private List<SpeedtestBean> speedtest;
    private List<IcmpBean> icmp;
    private List<TraceBean> trace;

    public CpcNetpSpeedTestSubmit(String pid, String id, String username, int os, String osver, int client, String cver, List<SpeedtestBean> speedtest, List<IcmpBean> icmp, List<TraceBean> trace) {
        this.pid = pid;
        this.id = id;
        this.username = username;
        this.os = os;
        this.osver = osver;
        this.client = client;
        this.cver = cver;
        this.speedtest = speedtest;
        this.icmp = icmp;
        this.trace = trace;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getOs() {
        return os;
    }

    public void setOs(int os) {
        this.os = os;
    }

    public String getOsver() {
        return osver;
    }

    public void setOsver(String osver) {
        this.osver = osver;
    }

    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }

    public String getCver() {
        return cver;
    }

    public void setCver(String cver) {
        this.cver = cver;
    }

    public List<SpeedtestBean> getSpeedtest() {
        return speedtest;
    }

    public void setSpeedtest(List<SpeedtestBean> speedtest) {
        this.speedtest = speedtest;
    }

    public List<IcmpBean> getIcmp() {
        return icmp;
    }

    public void setIcmp(List<IcmpBean> icmp) {
        this.icmp = icmp;
    }

    public List<TraceBean> getTrace() {
        return trace;
    }

    public void setTrace(List<TraceBean> trace) {
        this.trace = trace;
    }

    /**
     * One bandwidth measurement tied to the URL it was taken against; no unit or range is enforced
     * on bandwidth here.
     */
    public static class SpeedtestBean {

        private int type;
        private String url;
        private float bandwidth;

        public SpeedtestBean(int type, String url, float bandwidth) {
            this.type = type;
            this.url = url;
            this.bandwidth = bandwidth;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public float getBandwidth() {
            return bandwidth;
        }

        public void setBandwidth(float bandwidth) {
            this.bandwidth = bandwidth;
        }
    }

    /**
     * A ping summary for one host, with sent and lost packets kept as separate counts, so a reader
     * works out the loss rate, e.g. count 10 and lost 2 give 20%. This class is a separate type
     * from CpcNetpSubmit.IcmpBean despite matching fields, so instances cannot be passed from one
     * submission to the other.
     */
    public static class IcmpBean {

        private int type;
        private String host;
        private int count;
        private int lost;
        /**
         * Per-reply round-trip times; the array is stored and returned by reference, so a getRtt
         * caller can change the stored values.
         */
        private int[] rtt;

        public IcmpBean(int type, String host, int count, int lost, int[] rtt) {
            this.type = type;
            this.host = host;
            this.count = count;
            this.lost = lost;
            this.rtt = rtt;
        }

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getLost() {
            return lost;
        }

        public void setLost(int lost) {
            this.lost = lost;
        }

        public int[] getRtt() {
            return rtt;
        }

        public void setRtt(int[] rtt) {
            this.rtt = rtt;
        }

        @Override
        public String toString() {
            // Arrays.toString prints the contents, e.g. [1, 2, 3], where plain concatenation would
            // print only the array's identity; a null array prints as null.
            return "IcmpBean{" +
                    "host='" + host + '\'' +
                    ", count=" + count +
                    ", lost=" + lost +
                    ", rtt=" + Arrays.toString(rtt) +
                    '}';
        }
    }

    /**
     * One traceroute result: the target host plus its hops in the order they were built; hops are
     * HopsBean values, the type TraceRoute.traceRoute returns, so its result can be passed in
     * directly.
     */
    public static class TraceBean {

        private int type;

        private String host;
        private List<HopsBean> hops;

        public TraceBean(int type, String host, List<HopsBean> hops) {
            this.type = type;
            this.host = host;
            this.hops = hops;
        }

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public List<HopsBean> getHops() {
            return hops;
        }

        public void setHops(List<HopsBean> hops) {
            this.hops = hops;
        }
    }
}
