/*
 * Holds one ping-and-traceroute submission: device and client fields plus a list of ping summaries
 * and a list of traceroutes, with no bandwidth results and no user name. Data enters through the
 * constructor and setters, and toString renders the whole object by calling down into each nested
 * bean's toString through the lists. The nested IcmpBean and TraceBean are separate classes from
 * the same-named ones in CpcNetpSpeedTestSubmit.
 */
package net.telnelix.app.checknetp.bean;

import java.util.Arrays;
import java.util.List;

public class CpcNetpSubmit {

    private String pid;
    private String id;
    private int os;
    private String osver;
    private int client;
    private String cver;
    private List<IcmpBean> icmp;
    private List<TraceBean> trace;

    public CpcNetpSubmit(String pid, String id, int os, String osver, int client, String cver, List<IcmpBean> icmp, List<TraceBean> trace) {
        this.pid = pid;
        this.id = id;
        this.os = os;
        this.osver = osver;
        this.client = client;
        this.cver = cver;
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

    @Override
    public String toString() {
        // The icmp and trace lists print through List.toString, which calls IcmpBean.toString and
        // TraceBean.toString for each element; a null list prints as null.
        return "CpcNetpSubmit{" +
                "pid='" + pid + '\'' +
                ", id='" + id + '\'' +
                ", os=" + os +
                ", osver='" + osver + '\'' +
                ", client=" + client +
                ", cver='" + cver + '\'' +
                ", icmp=" + icmp +
                ", trace=" + trace +
                '}';
    }

    public static class IcmpBean {

        private int type;
        private String host;
        private int count;
        private int lost;
        private int[] rtt;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * type is not set here, so it stays 0 until setType is called; a caller that needs another
         * value must set it after construction.
         */
        public IcmpBean(String host, int count, int lost, int[] rtt) {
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
            // type is left out of this string, so two beans that differ only in type print alike.
            return "IcmpBean{" +
                    "host='" + host + '\'' +
                    ", count=" + count +
                    ", lost=" + lost +
                    ", rtt=" + Arrays.toString(rtt) +
                    '}';
        }
    }

    public static class TraceBean {

        private int type;
        private String host;
        private List<HopsBean> hops;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * As with IcmpBean, type stays 0 here and needs a separate setType call.
         */
        public TraceBean(String host, List<HopsBean> hops) {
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

        @Override
        public String toString() {
            // hops prints through List.toString, so each hop's own toString decides how it
            // appears.
            return "TraceBean{" +
                    "host='" + host + '\'' +
                    ", hops=" + hops +
                    '}';
        }
    }
}
