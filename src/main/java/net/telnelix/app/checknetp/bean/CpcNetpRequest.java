package net.telnelix.app.checknetp.bean;

/**
 * Request for the probe policy; Gson writes the fields under their names, as in CpcNetpSubmit.
 */
public class CpcNetpRequest {

    private String id;
    private int os;
    private String osver;
    private int client;
    private String cver;

    public CpcNetpRequest(String id, int os, String osver, int client, String cver) {
        this.id = id;
        this.os = os;
        this.osver = osver;
        this.client = client;
        this.cver = cver;
    }
}
