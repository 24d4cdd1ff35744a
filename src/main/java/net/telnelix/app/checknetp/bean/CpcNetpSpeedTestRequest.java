package net.telnelix.app.checknetp.bean;

/**
 * Request for the speed-test policy; the fields match those of CpcNetpSpeedTestSubmit.
 */
public class CpcNetpSpeedTestRequest {

    private String id;
    private String username;
    private int os;
    private String osver;
    private int client;
    private String cver;

    public CpcNetpSpeedTestRequest(String id, String username, int os, String osver, int client, String cver) {
        this.id = id;
        this.username = username;
        this.os = os;
        this.osver = osver;
        this.client = client;
        this.cver = cver;
    }
}
