/*
 * Stand-in for the native core library CMAPICore behind net.valnerel.cmapi.CoreIo, which talks to
 * the operator's VPN controllers. This Robolectric shadow answers each JSON "cmd" SdvnClient sends
 * from a small in-memory model loaded from stubs/core-model.json: accounts, their networks,
 * devices, smart nodes, gateways, routes, LAN smart-node boxes and an update offer.
 */
package net.telnelix.stubs;

import net.valnerel.cmapi.CoreIo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Answers each JSON command sent through CoreIo from a model read from stubs/core-model.json,
 * keeping all session state in static fields so every CoreIo instance shares one account, network
 * and box state until reset() reloads it. invoke parses the request and answer dispatches on
 * "cmd", answering either with {"result": ...} or with a data object built from the model. A login
 * (cmd 4) only records a verdict and sets state 2; the polls that follow (cmd 1) move it to 3 with
 * a session, or to 4 with the reason. Network, device, route and update changes are kept as
 * per-kind timestamps plus a pending flag, so each poll reports a change at least once. Box
 * commands read and change the model's "boxes" entries, but only for a box with no owner, one
 * owned by the current account, or one paired with its password.
 */
@Implements(CoreIo.class)
public class ShadowCoreIo {
    private static final int NETWORKS = 0, DEVICES = 1, ROUTES = 2, UPDATE = 3;

    private static JSONObject model;
    /** Accounts that logged in once, the latest first; they log in again without password. */
    private static final List<String> users = new ArrayList<>();
    private static final Set<String> pairedBoxes = new HashSet<>();
    /** 2 connecting, 3 connected, 4 disconnected (with a reason). */
    private static int state, reason, loginReason, pollsConnecting;
    private static JSONObject login, session;
    private static String netid, snid, ticket, dnsBackup;
    private static boolean dlt;
    private static long since;
    private static final long[] stamps = new long[4];
    private static final boolean[] pending = new boolean[4];
    private static int waitCmd, waitResult;

    static {
        reset();
    }

    /** Reloads the model and forgets sessions and remembered accounts. */
    public static synchronized void reset() {
        try {
            model = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/core-model.json")), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        users.clear();
        pairedBoxes.clear();
        SmsInbox.clear();
        state = 4;
        reason = 0;
        login = session = null;
        dnsBackup = null;
        waitCmd = waitResult = 0;
        for (int i = 0; i < stamps.length; i++) {
            stamps[i] = 0;
            pending[i] = false;
        }
        stamps[UPDATE] = now();
    }

    /** The live model; a test may change it (boxes, update offer) before the client polls. */
    public static synchronized JSONObject model() {
        return model;
    }

    /** The DNS the client backed up with the tunnel's descriptor (cmd 4 with "fd"). */
    public static synchronized String dnsBackup() {
        return dnsBackup;
    }

    /** The model's account object, or null; the verification server stand-in checks it. */
    static synchronized JSONObject account(String name) {
        return find(model.optJSONArray("accounts"), "account", name);
    }

    /**
     * Under Robolectric, each call to CoreIo.invoke runs this method instead of the real one, so
     * no native library is loaded; a request that is not valid JSON becomes an
     * IllegalArgumentException carrying the request text.
     */
    @Implementation
    protected String invoke(String json) {
        try {
            return answer(new JSONObject(json)).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(json, e);
        }
    }

    private static synchronized JSONObject answer(JSONObject req) throws JSONException {
        switch (req.getInt("cmd")) {
            case 1: return poll(req);
            case 2: return userInfo();
            case 3: case 8: end(); break;
            case 4:
                if (req.has("fd")) dnsBackup = req.getString("dns"); else login(req);
                break;
            case 5: return networks();
            case 6: return devices();
            case 7: switchNetwork(req.getString("id")); break;
            case 12: return result(selectSmartNode(req.getString("id")));
            case 13:
                if (session != null) dlt = req.getBoolean("enable");
                return result(session != null);
            case 16: return routes();
            case 18: return result(users.remove(req.getString("acc")));
            case 19: return scanBoxes();
            case 20: return queryBox(req.getString("ip"));
            case 21: return result(modifyBox(req.getJSONObject("device")));
            case 22: return result(box(req.getString("device_ip")) != null);
            case 23: return result(resetBox(box(req.getString("device_ip"))));
            case 24: return result(pairBox(req.getString("device_ip"), req.getString("password")));
            case 26: return result(upgradeBox(box(req.getString("device_ip"))));
            default: break; // 15 init, 29 filter rules: nothing the model keeps
        }
        return result(true);
    }

    private static JSONObject result(boolean ok) throws JSONException {
        return new JSONObject().put("result", ok);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static void touch(int kind) {
        stamps[kind] = now();
        pending[kind] = true;
    }

    /**
     * A change is flagged while the client's stamp is older than it, and once in any case, since
     * the client's stamps are whole seconds.
     */
    private static boolean changed(int kind, long clientStamp) {
        boolean changed = pending[kind] || clientStamp < stamps[kind];
        pending[kind] = false;
        return changed;
    }

    private static JSONObject find(JSONArray array, String key, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null && item.optString(key).equals(value)) return item;
        }
        return null;
    }

    // ---- session ----

    private static void login(JSONObject req) throws JSONException {
        String name = req.getString("account");
        String password = req.optString("password");
        login = account(name);
        if (login == null) {
            loginReason = 5;
        } else if (password.isEmpty() ? !users.contains(name) : !password.equals(login.getString("password"))) {
            loginReason = 6;
        } else if (req.optInt("auxAuthMode") == 1 && !req.optString("auxAuthValue").equals(SmsInbox.lastCode(name))) {
            loginReason = 4;
        } else {
            loginReason = 0;
        }
        session = null;
        state = 2;
        pollsConnecting = 0;
    }

    /** A login is reported in state 2 by one poll at least, then it ends in 3 or in 4 with its reason. */
    private static void settleLogin() throws JSONException {
        if (state != 2 || pollsConnecting++ == 0) return;
        if (loginReason != 0) {
            state = 4;
            reason = loginReason;
            return;
        }
        session = login;
        String name = session.getString("account");
        users.remove(name);
        users.add(0, name);
        netid = session.getJSONArray("networks").getString(0);
        snid = session.optString("snid");
        dlt = session.optBoolean("dlt");
        ticket = Long.toHexString(new SecureRandom().nextLong());
        since = now();
        state = 3;
        touch(NETWORKS);
        touch(DEVICES);
    }

    private static void end() {
        if (session != null) {
            touch(NETWORKS);
            touch(DEVICES);
        }
        session = null;
        state = 4;
        reason = 0;
    }

    private static JSONObject poll(JSONObject req) throws JSONException {
        settleLogin();
        JSONObject data = new JSONObject();
        if (state == 4) data.put("reason", reason);
        data.put("device_id", model.getString("device_id"));
        // a switch result is reported once, then cleared
        data.put("wait_cmd", waitCmd).put("wait_result", waitResult);
        waitCmd = waitResult = 0;
        data.put("network_changed", changed(NETWORKS, req.getLong("network_ts")));
        data.put("device_changed", changed(DEVICES, req.getLong("device_ts")));
        // fetchRoutes stamps one second early
        data.put("route_changed", changed(ROUTES, req.getLong("route_ts") + 1));
        JSONObject offer = model.optJSONObject("update");
        if (offer != null && changed(UPDATE, req.getLong("update_ts"))) {
            data.put("update_changed", true).put("updateinfo", offer);
        }
        if (state == 3) data.put("network_status", new JSONObject().put("latency", network().getInt("latency")));
        return new JSONObject().put("status", state).put("data", data);
    }

    private static String account() {
        return session != null ? session.optString("account") : users.isEmpty() ? "" : users.get(0);
    }

    private static JSONObject userInfo() throws JSONException {
        JSONArray remembered = new JSONArray();
        for (String user : users) remembered.put(new JSONObject().put("account", user));
        JSONObject info = new JSONObject().put("version", model.getString("version"))
                .put("account", account()).put("users", remembered);
        boolean on = session != null;
        JSONObject gateway = on ? network().getJSONArray("gateways").getJSONObject(0) : new JSONObject();
        return info.put("domain", on ? session.getString("domain") : "")
                .put("vip", on ? session.getString("vip") : "")
                .put("vmask", on ? session.getString("vmask") : "")
                .put("timestamp", on ? since : 0)
                .put("ticket", on ? ticket : "")
                .put("netid", on ? netid : "")
                .put("snid", on ? snid : "")
                .put("dlt", on && dlt)
                .put("vipFeature", on ? session.getInt("level") : 0)
                .put("gatewayId", gateway.optString("id"))
                .put("gatewayVip", gateway.optString("vip"))
                .put("serverSocket", on ? 3 : -1)
                .put("gatewaySocket", on ? 4 : -1);
    }

    // ---- networks, devices, routes ----

    private static JSONObject network() {
        return find(model.optJSONArray("networks"), "id", netid);
    }

    private static JSONObject smartNode(String id) {
        return session == null ? null : find(network().optJSONArray("smartnodes"), "id", id);
    }

    private static JSONObject networks() throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray ids = session != null ? session.getJSONArray("networks") : new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject net = find(model.getJSONArray("networks"), "id", ids.getString(i));
            list.put(new JSONObject().put("id", net.getString("id")).put("name", net.getString("name"))
                    .put("owner", net.getString("owner")));
        }
        return new JSONObject().put("netid", session != null ? netid : "").put("data", list);
    }

    private static JSONObject devices() throws JSONException {
        JSONObject net = session != null ? network() : new JSONObject();
        return new JSONObject().put("devices", net.optJSONArray("devices"))
                .put("smartnodes", net.optJSONArray("smartnodes")).put("gateways", net.optJSONArray("gateways"));
    }

    private static JSONObject routes() throws JSONException {
        JSONObject node = smartNode(snid);
        return new JSONObject().put("routes", session != null ? session.getJSONArray("routes") : new JSONArray())
                .put("subnets", node != null ? node.optJSONArray("subnet") : new JSONArray());
    }

    private static boolean selectSmartNode(String id) {
        JSONObject node = smartNode(id);
        if (session == null || !id.isEmpty() && (node == null || !node.optBoolean("selectable"))) return false;
        snid = id;
        touch(ROUTES);
        return true;
    }

    /** The result comes through the next poll's wait_cmd 7 / wait_result (0, or 11 no such network). */
    private static void switchNetwork(String id) throws JSONException {
        waitCmd = 7;
        waitResult = 0;
        if (session == null || !id.isEmpty() && !session.getJSONArray("networks").toString().contains('"' + id + '"')) {
            waitResult = 11;
        } else if (!id.isEmpty()) {
            netid = id;
            if (smartNode(snid) == null) snid = "";
            touch(NETWORKS);
            touch(DEVICES);
            touch(ROUTES);
        }
    }

    // ---- LAN smart-node boxes ----

    /** A box answers when it has no account, the user's account, or was paired with its password. */
    private static JSONObject box(String ip) {
        JSONObject box = find(model.optJSONArray("boxes"), "device_ip", ip);
        if (box == null) return null;
        String owner = box.optString("account");
        return owner.isEmpty() || owner.equals(account()) || pairedBoxes.contains(ip) ? box : null;
    }

    private static JSONObject scanBoxes() throws JSONException {
        JSONArray found = new JSONArray();
        JSONArray boxes = model.optJSONArray("boxes");
        for (int i = 0; boxes != null && i < boxes.length(); i++) {
            JSONObject box = boxes.getJSONObject(i);
            found.put(new JSONObject().put("device_ip", box.getString("device_ip")).put("name", box.getString("name"))
                    .put("model", box.getString("model")).put("account", box.getString("account")));
        }
        return result(true).put("devices", found);
    }

    private static JSONObject queryBox(String ip) throws JSONException {
        JSONObject box = box(ip);
        if (box == null) return result(false);
        JSONObject device = new JSONObject(box.toString());
        device.remove("password");
        return result(true).put("device", device);
    }

    private static boolean modifyBox(JSONObject edit) throws JSONException {
        JSONObject box = box(edit.getString("device_ip"));
        if (box == null) return false;
        for (String key : new String[]{"name", "mode_dhcp", "static_ip", "static_mask", "static_gateway", "dns1", "dns2"}) {
            if (edit.has(key)) box.put(key, edit.get(key));
        }
        return true;
    }

    private static boolean pairBox(String ip, String password) {
        JSONObject box = find(model.optJSONArray("boxes"), "device_ip", ip);
        if (box == null || !password.equals(box.optString("password"))) return false;
        pairedBoxes.add(ip);
        return true;
    }

    /** A factory reset forgets the box's name, owner and static address. */
    private static boolean resetBox(JSONObject box) throws JSONException {
        if (box == null) return false;
        box.put("name", "").put("account", "").put("password", "").put("mode_dhcp", true);
        return true;
    }

    /** Status 1 means an upgrade is waiting; the command starts it (status 2). */
    private static boolean upgradeBox(JSONObject box) throws JSONException {
        if (box == null || box.getInt("status") != 1) return false;
        box.put("status", 2);
        return true;
    }
}
