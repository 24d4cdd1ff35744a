package net.telnelix.app.checknetp.bean;

import java.util.List;

/**
 * Probe policy read by Gson: the hosts to ping and trace, the period in minutes between runs, and
 * start and end in seconds after the policy arrives.
 */
public class CpcNetpPolicy {

    private String pid;
    private int period;
    private int start;
    private int end;
    private List<IcmpBean> icmp;
    private List<TraceBean> trace;

    public String getPid() {
        return pid;
    }

    public int getPeriod() {
        return period;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public List<IcmpBean> getIcmp() {
        return icmp;
    }

    public List<TraceBean> getTrace() {
        return trace;
    }

    public static class IcmpBean {

        private int type;
        private String host;
        private int count;

        public int getType() {
            return type;
        }

        public String getHost() {
            return host;
        }

        public int getCount() {
            return count;
        }
    }

    public static class TraceBean {

        private int type;
        private String host;
        private int retry;

        public int getType() {
            return type;
        }

        public String getHost() {
            return host;
        }

        public int getRetry() {
            return retry;
        }
    }
}
