package net.telnelix.app.checknetp.bean;

/**
 * One trace hop: its address ("0.0.0.0" for hops that did not answer) and its round trip in ms,
 * null when it was not measured.
 */
public class HopsBean {

    private String ip;
    private Integer rtt;

    public HopsBean(String ip, Integer rtt) {
        this.ip = ip;
        this.rtt = rtt;
    }

    public String getIp() {
        return ip;
    }

    @Override
    public String toString() {
        return "HopsBean{" +
                "ip='" + ip + '\'' +
                ", rtt=" + rtt +
                '}';
    }
}
