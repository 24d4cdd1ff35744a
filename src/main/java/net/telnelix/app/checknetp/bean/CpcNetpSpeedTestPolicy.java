package net.telnelix.app.checknetp.bean;

import java.util.List;

/**
 * Speed-test policy read by Gson: the phone's public IP and the nodes to test, type 0 the
 * physical one and any other type the virtual one.
 */
public class CpcNetpSpeedTestPolicy {

    private String pid;
    private String publicip;
    private List<SpeedtestBean> speedtest;

    public String getPid() {
        return pid;
    }

    public String getPublicip() {
        return publicip;
    }

    public List<SpeedtestBean> getSpeedtest() {
        return speedtest;
    }

    public static class SpeedtestBean {

        private int type;
        private String host;
        private String url;

        public int getType() {
            return type;
        }

        public String getHost() {
            return host;
        }

        public String getUrl() {
            return url;
        }
    }
}
