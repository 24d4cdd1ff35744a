/*
 * A single shared client drives a separate core by sending it JSON command strings through
 * CoreIo.invoke and parsing the JSON replies. Each method builds an object with a numeric "cmd"
 * and its arguments, sends it, and reads fields such as "result". A Handler loop started in the
 * constructor calls pollStatus about once a second. pollStatus sends the stored timestamps,
 * records the reported status and change flags, refetches networks or devices when told to, and
 * turns status transitions into login, switch and StateListener callbacks before StatusObservers
 * are notified. init must run first because it creates coreIo; until then every poll ends in
 * pollStatus's catch block.
 */
package net.valnerel.cmapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.valnerel.cmapi.util.DeviceInfo;
import net.valnerel.cmapi.callback.ActionCallback;
import net.valnerel.cmapi.callback.ResultCallback;
import net.valnerel.cmapi.callback.StateListener;
import net.valnerel.cmapi.callback.StatusObserver;
import net.valnerel.cmapi.log.SdkLogger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SdvnClient {
    /**
     * Passed to startActivityForResult in startLogin; onActivityResult ignores every other request
     * code.
     */
    private int loginRequestCode;
    /**
     * Set per login call; cleared after onResult in state 4 or by restartService. It is not
     * cleared after onComplete.
     */
    private ResultCallback loginListener;
    /**
     * Built by loginWithAuth and sent either at once by startLogin or later by onActivityResult
     * once the system activity returns RESULT_OK.
     */
    private JSONObject loginRequest;
    private Activity activity;
    private JWDevices jwDevices;
    private List<Network> networks;

    /**
     * Registered through setHandler. While it is null, restartService starts the service instead
     * of messaging it, and the wake and stop senders report false.
     */
    private Handler messageHandler;
    /**
     * Created lazily by the first successful poll and handed to observers each tick; its network
     * and device fields point at entries of the fetched lists.
     */
    private NetworkSession tunnelStatus;
    /**
     * Created lazily by the first successful poll; holds the raw status, reason, wait command and
     * result, and the one-shot change flags.
     */
    private VpnSettings connectionState;
    /**
     * True from the moment the login request is sent until a state-4 result, a state-5 completion
     * or a move into state 3 consumes it.
     */
    private boolean loginPending;
    private boolean started;
    private boolean autoConnect;
    /**
     * Epoch seconds, like the other *Ts fields, echoed to the core on each poll in the matching
     * "*_ts" key.
     */
    private long routeTs;
    private TunnelInfo userInfo;
    /**
     * Status last acted on. It starts at 0, which no transition case matches, so the first poll
     * only records the state.
     */
    private int lastState;
    private List<Device> devices;
    private long deviceTs;
    /**
     * Milliseconds until the next poll: 200 while the core reports status 2, 1000 otherwise.
     */
    private int pollInterval;
    private StateListener stateListener;
    /**
     * Null until init succeeds; calls made before that throw inside their own try blocks and are
     * logged.
     */
    public CoreIo coreIo;
    private long networkTs;

    public CoreIo getCoreIo() {
        return coreIo;
    }

    private Context context;
    /**
     * Kept after use, so a later nonzero wait_result for command 7 reaches the same listener
     * again.
     */
    private ResultCallback switchListener;
    private UpdateInfo updateInfo;
    /**
     * Set only after the setup command was sent without an exception; subscribe checks it and init
     * skips all work once it is true.
     */
    private boolean initialized;
    private long statusTs;
    private long updateTs;
    /**
     * Raised by smart node selection so the next poll sends a wake message; cleared only when the
     * message was actually sent.
     */
    private boolean nodeSwitching;
    /**
     * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
     * that first calls getInstance.
     */
    private Handler pollHandler;
    /**
     * Toggled by enableRoute and disableRoute. route_changed flags are kept only while it is true,
     * and it gates the KitKat service start.
     */
    private boolean tunnelActive;
    private Runnable pollTask;
    /**
     * Replaced by each fetchRoutes call; null until the first call, which is what triggers
     * getSubnets to fetch.
     */
    private List<Route> subnets;

    /**
     * Copy-on-write, so the poll loop iterates a snapshot and an observer may subscribe or
     * unsubscribe from inside a callback without disturbing the loop.
     */
    private List<StatusObserver> observers;

    /**
     * The holder class is initialised on the first getInstance call and the JVM runs that
     * initialisation once, so only one client ever exists.
     */
    private static class SingletonHolder {
        private static final SdvnClient instance = new SdvnClient();
    }

    public static SdvnClient getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Construction also starts polling: the first pollTask run is queued right away on the
     * creating thread's Looper.
     */
    private SdvnClient() {
        this.lastState = 0;
        this.pollInterval = 1000;
        this.autoConnect = false;
        this.nodeSwitching = false;
        this.statusTs = 0;
        this.networkTs = 0;
        this.deviceTs = 0;
        this.routeTs = 0;
        this.updateTs = 0;
        this.started = false;
        this.devices = new ArrayList<>();
        this.networks = new ArrayList<>();
        this.jwDevices = new JWDevices();
        this.observers = new CopyOnWriteArrayList<>();
        this.pollHandler = new Handler();
        this.loginPending = false;
        this.pollTask = new Runnable() {
            @Override
            public void run() {
                // Runs even before init; without coreIo the poll fails inside its catch and this
                // tick only reschedules.
                pollStatus();
                // The networksChanged and devicesChanged flags are one-shot markers. pollStatus
                // sets them on network_changed and device_changed, and they are cleared only after
                // observers were told, so a change that arrives with no observers waits until one
                // subscribes.
                if (observers.size() > 0) {
                    if (connectionState.isNetworksChanged()) {
                        for (StatusObserver observer : observers) {
                            observer.onNetworksChanged();
                        }
                        connectionState.setNetworksChanged(false);
                    }
                    if (connectionState.isDevicesChanged()) {
                        for (StatusObserver observer : observers) {
                            observer.onDevicesChanged();
                        }
                        connectionState.setDevicesChanged(false);
                    }
                    // Every observer gets the same NetworkSession object on each tick, not a copy,
                    // so it reflects later polls as well.
                    for (StatusObserver observer : observers) {
                        observer.onStatusUpdate(tunnelStatus);
                    }
                }
                // Reads pollInterval after pollStatus updated it, so entering status 2 shortens
                // the very next delay to 200 ms.
                pollHandler.postDelayed(this, pollInterval);
            }
        };
        // post rather than run: the first poll waits for the Looper, not for the constructor.
        this.pollHandler.post(this.pollTask);
    }

    /**
     * Passes the polled "reason" value, which is stored only in state 4 and is 0 otherwise.
     */
    private void notifyDisconnected() {
        if (this.stateListener != null) {
            this.stateListener.onDisconnected(this.connectionState.getReason());
        }
    }

    /**
     * Runs when a pending login reaches state 5. Only an ActionCallback listener hears about it; a
     * plain ResultCallback gets nothing, and the pending flag is dropped either way.
     */
    private void completePendingLogin() {
        if (this.loginPending) {
            this.loginPending = false;
            if (this.loginListener != null && (this.loginListener instanceof ActionCallback)) {
                ((ActionCallback) this.loginListener).onComplete();
            }
        }
    }

    /**
     * Run on a move into state 3. A pending login is dropped silently, then the service is started
     * if no handler is registered, or messaged if one is.
     */
    private void restartService() {
        if (this.loginPending) {
            this.loginPending = false;
            this.loginListener = null;
        }
        if (this.messageHandler == null) {
            startService();
        } else {
            sendWakeMessage();
        }
    }

    /**
     * Called only from pollStatus after tunnelStatus exists. The new list replaces the old one
     * only if the whole response parsed, so a parse failure keeps the previous networks.
     */
    private void fetchNetworks() {
        try {

            JSONObject request = new JSONObject();
            request.put("cmd", 5);

            String response = coreIo.invoke(request.toString());
            JSONObject json = (JSONObject) new JSONTokener(response).nextValue();

            // "netid" is copied into userInfo before the list is parsed, so this needs userInfo
            // from refreshUserInfo; without it the whole fetch fails and keeps the old list.
            String currentId = json.getString("netid");
            userInfo.setNetworkId(currentId);

            List<Network> networks = new ArrayList<>();
            if (json.has("data") && !json.isNull("data")) {
                JSONArray networkList = json.getJSONArray("data");
                for (int i = 0; i < networkList.length(); i++) {
                    JSONObject networkJson = networkList.getJSONObject(i);

                    Network network = new Network();
                    network.setId(networkJson.getString("id"));
                    network.setName(networkJson.getString("name"));
                    network.setOwner(networkJson.getString("owner"));
                    // Compared without regard to case, while the loop in pollStatus re-matches
                    // with case-sensitive equals.
                    if (network.getId().equalsIgnoreCase(currentId)) {
                        network.setIsCurrent(true);
                        tunnelStatus.network = network;
                    } else {
                        network.setIsCurrent(false);
                    }
                    networks.add(network);
                }
            }

            // The shared list object is cleared and refilled rather than replaced, so callers
            // holding getNetworks see the new contents.
            this.networks.clear();
            this.networks.addAll(networks);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stamped after the try, so a failed fetch still advances the timestamp sent on the next
        // poll.
        networkTs = (System.currentTimeMillis() / 1000);
    }

    /**
     * Merges the three arrays of one reply into a single list: "devices" entries as type 1,
     * "smartnodes" as type 50 and "gateways" as type 100, in that order. getLocalDevices and
     * getSmartNodes filter by these types.
     */
    private void fetchDevices() {
        try {

            JSONObject request = new JSONObject();
            request.put("cmd", 6);

            String response = coreIo.invoke(request.toString());
            JSONObject json = (JSONObject) new JSONTokener(response).nextValue();

            List<Device> devices = new ArrayList<>();
            if (json.has("devices") && !json.isNull("devices")) {
                JSONArray jsonArray = json.getJSONArray("devices");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject localDevice = jsonArray.getJSONObject(i);

                    Device device = new Device();
                    // Type 1 is what getLocalDevices selects; these entries get no id.
                    device.setDeviceType(1);
                    device.setOwner(localDevice.getString("owner"));
                    device.setDomain(localDevice.getString("domain"));
                    device.setName(localDevice.getString("name"));
                    device.setOsType(localDevice.getInt("os"));
                    device.setVip(localDevice.getString("vip"));
                    device.setAppVersion(localDevice.getString("ver"));
                    devices.add(device);
                }
            }

            if (json.has("smartnodes") && !json.isNull("smartnodes")) {
                JSONArray jsonArray = json.getJSONArray("smartnodes");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject node = jsonArray.getJSONObject(i);

                    Device device = new Device();
                    // Type 50 is what getSmartNodes selects.
                    device.setDeviceType(50);
                    device.setId(node.getString("id"));
                    device.setOwner(node.getString("owner"));
                    device.setDomain(node.getString("domain"));
                    device.setName(node.getString("name"));
                    device.setOsType(node.getInt("os"));
                    device.setVip(node.getString("vip"));
                    device.setAppVersion(node.getString("ver"));
                    device.setSelectable(node.getBoolean("selectable"));

                    // A present "subnet" key gives an empty list even when its value is null; an
                    // absent key leaves subNets as Device initialises it.
                    if (node.has("subnet")) {
                        device.subNets = new ArrayList<>();
                        if (!node.isNull("subnet")) {
                            JSONArray subnets = node.getJSONArray("subnet");
                            for (int j = 0; j < subnets.length(); j++) {
                                Device.SubNet subNet = new Device.SubNet();
                                JSONObject subNetJson = subnets.getJSONObject(j);
                                subNet.address = subNetJson.getString("net");
                                subNet.mask = subNetJson.getString("mask");
                                device.subNets.add(subNet);
                            }
                        }
                    }

                    // Needs userInfo from an earlier refreshUserInfo; a match makes this new
                    // object the session's current node.
                    if (device.getId().equals(userInfo.getSmartNodeId())) {
                        tunnelStatus.device = device;
                    }
                    devices.add(device);
                }
            }

            if (json.has("gateways") && !json.isNull("gateways")) {
                JSONArray jsonArray = json.getJSONArray("gateways");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject gateway = jsonArray.getJSONObject(i);

                    Device device = new Device();
                    // Gateway entries carry no owner, os or version, so those Device fields stay
                    // unset.
                    device.setDeviceType(100);
                    device.setId(gateway.getString("id"));
                    device.setDomain(gateway.getString("domain"));
                    device.setName(gateway.getString("name"));
                    device.setVip(gateway.getString("vip"));
                    device.setSelectable(gateway.getBoolean("selectable"));
                    devices.add(device);
                }
            }

            // As with networks, the existing list is refilled in place and only after all three
            // arrays parsed; any exception keeps the previous devices.
            this.devices.clear();
            this.devices.addAll(devices);
        } catch (Exception e) {
            e.printStackTrace();
        }
        deviceTs = (System.currentTimeMillis() / 1000);
    }


    /**
     * Returns whether a message was queued, which pollStatus uses to decide whether to clear its
     * route and switching flags.
     */
    private boolean sendWakeMessage() {
        boolean sent = true;
        if (messageHandler != null) {
            // On KitKat this sends the same what value as sendStopMessage; other versions send 4.
            if (Build.VERSION_CODES.KITKAT == Build.VERSION.SDK_INT) {
                messageHandler.sendEmptyMessage(1);
            } else {
                messageHandler.sendEmptyMessage(4);
            }
        } else {
            sent = false;
        }

        return sent;
    }

    /**
     * Sent from pollStatus whenever the status leaves 3, before any listener is notified.
     */
    private boolean sendStopMessage() {
        boolean sent = true;
        if (this.messageHandler != null) {
            this.messageHandler.sendEmptyMessage(1);
        } else {
            sent = false;
        }

        return sent;
    }

    private boolean isNullOrEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    @SuppressLint({"WifiManagerPotentialLeak"})
    private String getBroadcastAddress(Context context) {
        String ip = "";
        try {
            ip = InetAddress.getByName("255.255.255.255").getHostAddress();
            WifiManager wfm;
            // Below Android N the manager is taken from the application context; from N on it
            // comes from the passed context.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                wfm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            } else {
                wfm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            }

            DhcpInfo dhcp = wfm.getDhcpInfo();
            if (dhcp != null) {
                int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
                byte[] octets = new byte[4];
                for (int i = 0; i < 4; i++) {
                    // DhcpInfo packs the first octet in the lowest byte, so shifting by 0, 8, 16
                    // and 24 bits yields the octets in dotted order.
                    octets[i] = (byte) ((broadcast >> i * 8) & 255);
                }
                ip = InetAddress.getByAddress(octets).getHostAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ip;
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    public boolean isAutoConnect() {
        return this.autoConnect;
    }

    /**
     * When ConnectionService.prepare returns an intent, the user must answer it first and
     * onActivityResult sends the request; otherwise it is sent at once.
     */
    private void startLogin() {
        Intent intent = ConnectionService.prepare(this.activity);
        if (intent != null) {
            this.activity.startActivityForResult(intent, this.loginRequestCode);
        } else {
            // Marks the login as pending only after the request was handed to the core; the
            // outcome arrives later through pollStatus.
            coreIo.invoke(this.loginRequest.toString());
            this.loginPending = true;
        }
    }

    private void notifyReconnecting() {
        if (this.stateListener != null) {
            this.stateListener.onReconnecting();
        }
    }

    /**
     * Returns how many devices answered the broadcast scan. The stored list is cleared first, so a
     * failed or rejected scan leaves it empty and the method returns 0.
     */
    public int scanDevices(Context context) {
        String target = getBroadcastAddress(context);
        this.jwDevices.clearDevices();
        if (target.isEmpty()) {
            return 0;
        }
        try {
            JSONObject request = new JSONObject();
            request.put("cmd", 19);
            request.put("broadcast_ip", target);

            String response = coreIo.invoke(request.toString());

            JSONObject json = (JSONObject) new JSONTokener(response).nextValue();
            // A false "result" returns before any device is read, even when a "devices" array is
            // present.
            if (!json.getBoolean("result")) {
                return 0;
            }
            if (json.has("devices") && !json.isNull("devices")) {
                JSONArray deviceList = json.getJSONArray("devices");
                for (int i = 0; i < deviceList.length(); i++) {
                    JSONObject dev = deviceList.getJSONObject(i);

                    JWDevices.JWDevice device = new JWDevices.JWDevice();
                    device.setDeviceIp(dev.getString("device_ip"));
                    device.setName(dev.getString("name"));
                    // Empty names are replaced so the list never shows a blank entry.
                    if (device.getName().isEmpty()) {
                        device.setName("Unnamed");
                    }
                    device.setModel(dev.getString("model"));
                    device.setAccount(dev.getString("account"));
                    this.jwDevices.addDevice(device);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After an exception mid-array this counts the devices added before the failure.
        return this.jwDevices.getDeviceCount();
    }

    /**
     * Returns the core's "result" flag; any failure while building, sending or parsing gives
     * false.
     */
    public boolean loginDevice(String deviceIp, String password) {
        boolean bResult = false;

        try {
            JSONObject request = new JSONObject();
            request.put("cmd", 24);
            request.put("device_ip", deviceIp);
            request.put("password", password);

            String response = coreIo.invoke(request.toString());

            JSONObject json = (JSONObject) new JSONTokener(response).nextValue();
            bResult = json.getBoolean("result");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bResult;
    }

    /**
     * On success the parsed device becomes the JWDevices primary entry; a false result, missing
     * device or parse error returns false and leaves the primary unchanged.
     */
    public boolean queryDevice(String deviceIp) {

        try {
            JSONObject request = new JSONObject();
            request.put("cmd", 20);
            request.put("ip", deviceIp);

            String response = coreIo.invoke(request.toString());
            JSONObject json = (JSONObject) new JSONTokener(response).nextValue();

            if (json.getBoolean("result") && json.has("device") && !json.isNull("device")) {
                JSONObject deviceJson = json.getJSONObject("device");

                JWDevices.JWDevice device = new JWDevices.JWDevice();
                device.setNetwork(deviceJson.getString("network"));
                device.setStatus(deviceJson.getInt("status"));
                device.setDeviceIp(deviceJson.getString("device_ip"));
                device.setName(deviceJson.getString("name"));
                device.setModel(deviceJson.getString("model"));
                device.setVersion(deviceJson.getString("version"));
                device.setAccount(deviceJson.getString("account"));
                device.setModeDhcp(deviceJson.getBoolean("mode_dhcp"));
                // Static address fields are read only for non-DHCP devices; for DHCP devices they
                // stay as JWDevice initialises them.
                if (!device.getModeDhcp()) {
                    device.setStaticIp(deviceJson.getString("static_ip"));
                    device.setStaticMask(deviceJson.getString("static_mask"));
                    device.setStaticGateway(deviceJson.getString("static_gateway"));
                }
                device.setDns1(deviceJson.getString("dns1"));
                device.setDns2(deviceJson.getString("dns2"));
                this.jwDevices.setPrimary(device);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Same pattern as loginDevice: the reply's "result" flag, or false on any exception.
     */
    public boolean restartDevice(String deviceIp) {
        boolean bResult = false;

        try {
            JSONObject request = new JSONObject();
            request.put("cmd", 22);
            request.put("device_ip", deviceIp);

            String response = coreIo.invoke(request.toString());

            JSONObject json = (JSONObject) new JSONTokener(response).nextValue();
            bResult = json.getBoolean("result");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bResult;
    }

    /**
     * Mirrors queryDevice's layout: static fields are sent only when mode_dhcp is false, and dns1
     * and dns2 are sent in both modes.
     */
    public boolean modifyDevice(JWDevices.JWDevice device) {
        boolean bResult = false;

        try {
            JSONObject request = new JSONObject();
            request.put("cmd", 21);

            JSONObject deviceJson = new JSONObject();
            deviceJson.put("device_ip", device.getDeviceIp());
            deviceJson.put("name", device.getName());
            deviceJson.put("mode_dhcp", device.getModeDhcp());
            if (!device.getModeDhcp()) {
                deviceJson.put("static_ip", device.getStaticIp());
                deviceJson.put("static_mask", device.getStaticMask());
                deviceJson.put("static_gateway", device.getStaticGateway());
            }
            deviceJson.put("dns1", device.getDns1());
            deviceJson.put("dns2", device.getDns2());

            request.put("device", deviceJson);

            String response = coreIo.invoke(request.toString());

            JSONObject json = (JSONObject) new JSONTokener(response).nextValue();
            bResult = json.getBoolean("result");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bResult;
    }

    /**
     * Returns the reply's "result" flag, or false on any exception; the JWDevices list is not
     * updated here.
     */
    public boolean removeDevice(String deviceIp) {
        boolean bResult = false;

        try {

            JSONObject request = new JSONObject();
            request.put("cmd", 23);
            request.put("device_ip", deviceIp);

            String response = coreIo.invoke(request.toString());

            JSONObject json = (JSONObject) new JSONTokener(response).nextValue();
            bResult = json.getBoolean("result");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bResult;
    }

    /**
     * Returns the reply's "result" flag, or false on any exception.
     */
    public boolean sendDeviceCommand(String deviceIp) {
        boolean bResult = false;

        try {

            JSONObject request = new JSONObject();
            request.put("cmd", 26);
            request.put("device_ip", deviceIp);

            String response = coreIo.invoke(request.toString());

            JSONObject json = (JSONObject) new JSONTokener(response).nextValue();
            bResult = json.getBoolean("result");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bResult;
    }

    public boolean removeUser(String account) {
        boolean bResult = false;

        try {
            JSONObject request = new JSONObject();
            request.put("cmd", 18);
            request.put("acc", account);

            String response = coreIo.invoke(request.toString());

            JSONObject json = (JSONObject) new JSONTokener(response).nextValue();
            bResult = json.getBoolean("result");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After a confirmed removal only the first matching account is dropped from the cached
        // user list; duplicates remain.
        if (bResult) {
            for (int i = 0; i < userInfo.getUsers().size(); i++) {
                if (userInfo.getUsers().get(i).equals(account)) {
                    userInfo.getUsers().remove(i);
                    break;
                }
            }
        }

        return bResult;
    }

    /**
     * Sends the DNS currently reported by DeviceInfo together with the given id; the reply is
     * ignored and failures are only logged.
     */
    void backupDns(int dnsId) {
        try {
            JSONObject request = new JSONObject();
            String dns = DeviceInfo.getDns(context);
            request.put("cmd", 4);
            request.put("fd", dnsId);
            request.put("dns", dns);

            SdkLogger.log("Cifersdk", "backup DNS: " + dns);

            SdvnClient.getInstance().getCoreIo().invoke(request.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be forwarded by the host activity for the prompt started in startLogin; on RESULT_OK it
     * sends the stored request exactly as startLogin would have.
     */
    public void onActivityResult(int requestCode, int resultCode) {
        if (requestCode == this.loginRequestCode) {
            // A result other than RESULT_OK discards the prepared request and notifies no
            // listener.
            if (Activity.RESULT_OK != resultCode) {
                this.loginRequest = new JSONObject();
                return;
            }
            this.coreIo.invoke(this.loginRequest.toString());
            this.loginPending = true;
        }
    }

    /**
     * Stores the activity, request code and listener, builds the login request, then hands over to
     * startLogin. The result comes later from pollStatus: onResult with the reason on state 4, or
     * onComplete on state 5.
     */
    public void loginWithAuth(Activity activity, String account, String password, int auxAuthMode, String auxAuthValue, int requestCode, ResultCallback listener) {
        if (isNullOrEmpty(account)) {
            throw new IllegalArgumentException("The method login() parameter: 'account' cannot be null.");
        } else if (listener == null) {
            throw new IllegalArgumentException("The method login() parameter: 'listener' cannot be null.");
        } else {
            this.activity = activity;
            this.loginRequestCode = requestCode;
            this.loginListener = listener;
            // A failure while building the request is only logged, and startLogin still runs with
            // whatever fields were set.
            try {
                this.loginRequest = new JSONObject();
                this.loginRequest.put("cmd", 4);
                this.loginRequest.put("account", account);
                this.loginRequest.put("password", password);
                this.loginRequest.put("auxAuthMode", auxAuthMode);
                this.loginRequest.put("auxAuthValue", auxAuthValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
            startLogin();
        }
    }

    /**
     * org.json drops a key put with a null value, so this request carries auxAuthMode 0 and no
     * auxAuthValue.
     */
    public void login(Activity activity, String account, String password, int requestCode, ResultCallback listener) {
        loginWithAuth(activity, account, password, 0, null, requestCode, listener);
    }

    /**
     * Fire-and-forget: the reply is ignored and no cached state is cleared here.
     */
    public void logout() {
        try {
            JSONObject request = new JSONObject();
            request.put("cmd", 8);

            coreIo.invoke(request.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Repeated registration is allowed and makes that observer hear each event once per
     * registration.
     */
    public void subscribe(StatusObserver observer) {
        if (!this.initialized) {
            throw new RuntimeException("SDK is not initialized, Please call method initCMAPI().");
        } else if (observer == null) {
            throw new IllegalArgumentException("The method subscribe() parameter: 'observer' cannot be null.");
        } else {
            this.observers.add(observer);
        }
    }

    /**
     * List.remove drops one occurrence, so an observer subscribed twice stays registered once.
     */
    public void unsubscribe(StatusObserver observer) {
        if (this.observers.contains(observer)) {
            this.observers.remove(observer);
        }
    }

    /**
     * Fire-and-forget: the resulting status change is seen only through later polls.
     */
    public void disconnect() {
        try {
            JSONObject request = new JSONObject();
            request.put("cmd", 3);
            coreIo.invoke(request.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs once: after a successful call every later call does nothing, whatever arguments it
     * gets. A failed send leaves initialized false so a later call can retry.
     */
    public void init(Context context, String appId, String appKey, String partnerId) {
        if (!this.initialized) {
            if (context == null) {
                throw new IllegalArgumentException("The method initCMAPI() parameter: 'context' cannot be null.");
            }
            this.context = context;
            // context is stored before this check, so a rejected call still replaces the saved
            // context.
            if (isNullOrEmpty(appKey) || isNullOrEmpty(appId) || isNullOrEmpty(partnerId)) {
                throw new IllegalArgumentException("The method initCMAPI() parameter:  cannot be null or length == 0.");
            }
            char keyTag = appKey.charAt(0);
            // app keys must start with 'C' or 'M'
            if (67 == keyTag || 77 == keyTag) {
                DeviceInfo.load(context);
                try {

                    JSONObject request = new JSONObject();
                    request.put("cmd", 15);
                    request.put("os_version", DeviceInfo.osVersion);
                    request.put("cname", DeviceInfo.deviceName);
                    request.put("dev_uuid", DeviceInfo.deviceUuid);
                    request.put("dns", DeviceInfo.getDns(context));
                    request.put("data_directory", context.getFilesDir());
                    request.put("app_id", appId);
                    request.put("app_key", appKey);
                    request.put("partner_id", partnerId);
                    request.put("log_level", 5);

                    SdkLogger.print(request.toString());
                    // coreIo is created here, so a failure before this line keeps it null and
                    // polling keeps failing.
                    this.coreIo = new CoreIo();

                    this.coreIo.invoke(request.toString());

                    // Reached only if invoke returned normally; the reply itself is not inspected.
                    this.initialized = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                throw new IllegalArgumentException("The method initCMAPI() parameter: 'appKey' is wrong.");
            }
        }
    }

    /**
     * The cached userInfo flag changes only when the core reports success.
     */
    public boolean setDltEnabled(boolean enable) {
        boolean result = false;
        try {
            JSONObject request = new JSONObject();
            request.put("cmd", 13);
            request.put("enable", enable);

            String response = coreIo.invoke(request.toString());
            JSONObject json = (JSONObject) new JSONTokener(response).nextValue();
            result = json.getBoolean("result");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When userInfo is null this throws after the command was already sent.
        if (result) {
            userInfo.setDltEnabled(enable);
        }
        return result;
    }

    /**
     * Returns true whenever the command was sent without an exception; the reply is not read.
     */
    public boolean deselectSmartNode() {
        try {
            JSONObject request = new JSONObject();
            request.put("cmd", 12);
            request.put("id", "");
            coreIo.invoke(request.toString());
            // Refreshing before the local write below keeps the refreshed copy from overwriting
            // the cleared id.
            refreshUserInfo();
            // Makes the next poll send a wake message to the registered handler.
            this.nodeSwitching = true;
            Log.d("{SDVN}", "Tunnel deselectSmartNode!!!");
            // refreshUserInfo stores "snid" as the smart node id. This mirrors the deselection
            // locally.
            userInfo.setSmartNodeId("");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the reply's "result", but the local smart node id and the switching flag are set
     * whenever no exception occurred, even when the result is false.
     */
    public boolean selectSmartNode(String id) {
        boolean result = false;
        if (isNullOrEmpty(id)) {
            throw new IllegalArgumentException("The method selectSmartNode() parameter: 'smartNodeId' cannot be null.");
        } else {
            try {

                JSONObject request = new JSONObject();
                request.put("cmd", 12);
                request.put("id", id);

                String response = coreIo.invoke(request.toString());
                JSONObject json = (JSONObject) new JSONTokener(response).nextValue();
                result = json.getBoolean("result");
                refreshUserInfo();
                this.nodeSwitching = true;
                Log.d("{SDVN}", "Tunnel selectSmartNode!!!");
                userInfo.setSmartNodeId(id);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }
    }

    /**
     * Only sends the request; the outcome comes through pollStatus, where wait_cmd 7 with a
     * nonzero wait_result calls this listener and a zero result refreshes userInfo.
     */
    public void switchNetwork(String id, ResultCallback listener) {
        if (listener == null) {
            throw new IllegalArgumentException("The method switchNetwork() parameter: 'listener' cannot be null.");
        }
        // switching to the current network sends an empty id
        if (id.equalsIgnoreCase(userInfo.getNetworkId())) {
            id = "";
        }
        this.switchListener = listener;
        try {

            JSONObject request = new JSONObject();
            request.put("cmd", 7);
            request.put("id", id);

            coreIo.invoke(request.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing once a handler is registered through setHandler.
     */
    public void startService() {
        if (this.messageHandler == null) {
            Intent intent = new Intent(this.context, ConnectionService.class);
            this.context.startService(intent);
        }
    }

    // Polls the core for its state and dispatches the transitions to the listeners.
    public void pollStatus() {
        try {

            JSONObject request = new JSONObject();
            request.put("cmd", 1);
            // The five timestamps let the core report changes since the client last refreshed each
            // kind of data.
            request.put("status_ts", this.statusTs);
            request.put("network_ts", this.networkTs);
            request.put("device_ts", this.deviceTs);
            request.put("route_ts", this.routeTs);
            request.put("update_ts", this.updateTs);

            String response = coreIo.invoke(request.toString());
            JSONObject json = (JSONObject) new JSONTokener(response).nextValue();
            // Created only after the reply parsed, so a failure on the very first poll leaves both
            // objects null.
            if (this.connectionState == null) {
                this.connectionState = new VpnSettings();
            }
            if (this.tunnelStatus == null) {
                this.tunnelStatus = new NetworkSession();
            }
            this.connectionState.setStatus(json.getInt("status"));
            int currentState = this.connectionState.getStatus();
            switch (currentState) {
                case 2:
                    this.pollInterval = 200;
                    break;
                default:
                    this.pollInterval = 1000;
                    break;
            }
            JSONObject data = json.getJSONObject("data");
            // "reason" is read only in status 4; a missing key there throws and ends this poll.
            if (4 == this.connectionState.getStatus()) {
                this.connectionState.setReason(data.getInt("reason"));
            } else {
                this.connectionState.setReason(0);
            }
            // Transitions are acted on once, when the status differs from lastState; statusTs
            // records the second it happened.
            if (currentState != this.lastState) {
                this.statusTs = System.currentTimeMillis() / 1000;
                // userInfo is refreshed before the transition handlers run, so later steps see the
                // new network and smart node ids.
                if (3 == currentState) {
                    refreshUserInfo();
                }
                // Outcomes per previous state: from 2, state 4 ends the login or reports a
                // disconnect, 5 completes the login, 3 restarts the service; from 3, a stop
                // message is sent, then 2 reports disconnect and reconnecting and 4 reports
                // disconnect; from 4, 2 reports reconnecting, 5 completes the login, 3 restarts;
                // from 5, 4 reports disconnect and 3 restarts.
                switch (this.lastState) {
                    case 2:
                        // A waiting login listener takes the state-4 result in place of the
                        // disconnect callback; it is cleared so it fires once.
                        if (currentState == 4) {
                            if (this.loginListener != null) {
                                this.loginListener.onResult(this.connectionState.getReason());
                                this.loginListener = null;
                                this.loginPending = false;
                                break;
                            }
                            notifyDisconnected();
                            break;
                        }
                        if (currentState == 5) {
                            completePendingLogin();
                            break;
                        }
                        if (currentState == 3) {
                            restartService();
                            break;
                        }
                        break;
                    case 3:
                        sendStopMessage();
                        if (currentState == 2) {
                            notifyDisconnected();
                            notifyReconnecting();
                            break;
                        }
                        if (currentState == 4) {
                            notifyDisconnected();
                            break;
                        }
                        break;
                    case 4:
                        if (currentState == 2) {
                            notifyReconnecting();
                            break;
                        }
                        if (currentState == 5) {
                            completePendingLogin();
                            break;
                        }
                        if (currentState == 3) {
                            restartService();
                            break;
                        }
                        break;
                    case 5:
                        if (currentState == 4) {
                            notifyDisconnected();
                            break;
                        }
                        if (currentState == 3) {
                            restartService();
                            break;
                        }
                        break;
                }
                // Updated after the switch so the handlers above could still read the previous
                // state.
                this.lastState = currentState;
            }
            // Covers a login sent while the core already sat in state 4: no transition occurs, so
            // the result is delivered on the next poll that still sees state 4.
            if (currentState == 4 && this.lastState == 4 && this.loginPending && this.loginListener != null) {
                this.loginListener.onResult(this.connectionState.getReason());
                this.loginListener = null;
                this.loginPending = false;
            }
            if (data.has("device_id")) {
                this.connectionState.setDeviceId(data.getString("device_id"));
            }
            if (data.has("wait_cmd")) {
                this.connectionState.setWaitCmd(data.getInt("wait_cmd"));
            }
            if (data.has("wait_result")) {
                this.connectionState.setWaitResult(data.getInt("wait_result"));
            }
            // wait_cmd and wait_result stay set between polls, so a nonzero result is reported
            // again on every poll until the core changes them.
            if (7 == this.connectionState.getWaitCmd()) {
                if (this.connectionState.getWaitResult() != 0) {
                    if (this.switchListener != null) {
                        this.switchListener.onResult(this.connectionState.getWaitResult());
                    }
                } else {
                    // A zero result after command 7 makes every poll refresh userInfo while
                    // wait_cmd stays 7.
                    refreshUserInfo();
                }
            }
            // The flag for observers is set before fetching, so observers are told even if the
            // fetch fails.
            if (data.has("network_changed") && data.getBoolean("network_changed")) {
                this.connectionState.setNetworksChanged(true);

                fetchNetworks();
                // Re-matches against userInfo's network id so the session points at the freshly
                // parsed Network object.
                for (Network network : this.networks) {
                    if (network.getId().equals(userInfo.getNetworkId())) {
                        this.tunnelStatus.network = network;
                    }
                }
            }
            if (data.has("device_changed") && data.getBoolean("device_changed")) {
                this.connectionState.setDevicesChanged(true);
                fetchDevices();
                // Re-matches the current smart node against the new list, as fetchDevices does
                // internally.
                for (Device smartNode : getSmartNodes()) {
                    if (smartNode.getId().equals(userInfo.getSmartNodeId())) {
                        this.tunnelStatus.device = smartNode;
                    }
                }
            }
            if (data.has("route_changed") && data.getBoolean("route_changed")) {
                // route_changed is dropped while the tunnel is inactive, not saved for later.
                if (this.tunnelActive) {
                    this.connectionState.setRouteChanged(true);
                    Log.d("{SDVN}", "Tunnel route_changed!!!");
                }
            }
            // Both flags stay set until a handler exists to receive the wake message, so the
            // message is retried on every poll until then.
            if (this.connectionState.isRouteChanged() || this.nodeSwitching) {
                if (sendWakeMessage()) {
                    this.connectionState.setRouteChanged(false);
                    this.nodeSwitching = false;
                }
            }
            // state mirrors the raw status on every poll, including polls without a transition.
            this.tunnelStatus.state = this.connectionState.getStatus();
            if (3 == currentState) {
                if (data.has("network_status")) {
                    JSONObject networkStatus = data.getJSONObject("network_status");
                    this.tunnelStatus.latency = networkStatus.getInt("latency");
                }
                // userInfo's timestamp is in seconds: with timestamp 1000 and a clock of 1,060,000
                // ms, uptime is 60,000 ms.
                this.tunnelStatus.uptime = System.currentTimeMillis() - (userInfo.getTimestamp() * 1000L);
                // On KitKat only, state 3 with no active tunnel and no handler starts the service
                // once ConnectionService.prepare returns null.
                if (!this.tunnelActive && Build.VERSION_CODES.KITKAT == Build.VERSION.SDK_INT && this.messageHandler == null && ConnectionService.prepare(this.context) == null) {
                    startService();
                }
            }
            if (this.updateInfo == null) {
                this.updateInfo = new UpdateInfo();
            }
            if (data.has("update_changed") && data.getBoolean("update_changed")) {
                this.updateTs = System.currentTimeMillis() / 1000;
                // The first announced update is kept; later update_changed flags advance updateTs
                // but do not overwrite version or URL while available is true.
                if (!this.updateInfo.available && data.has("updateinfo")) {
                    JSONObject updateInfoJson = data.getJSONObject("updateinfo");
                    this.updateInfo.available = true;
                    this.updateInfo.version = updateInfoJson.getString("version");
                    this.updateInfo.downloadUrl = updateInfoJson.getString("download_url");
                }
            }
        } catch (Exception e) {
            SdkLogger.print(e.toString());
            e.printStackTrace();
        }
    }

    /**
     * The poll must succeed, or connectionState stays null and the next line throws. Syncing
     * lastState afterwards keeps the new listener from hearing about the state that already
     * existed.
     */
    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
        pollStatus();
        this.lastState = this.connectionState.getStatus();
    }

    /**
     * Polls once if nothing is cached; when that poll fails it still returns null.
     */
    public VpnSettings getConnectionState() {
        if (this.connectionState == null) {
            pollStatus();
        }
        return this.connectionState;
    }

    public NetworkSession getTunnelStatus() {
        if (this.tunnelStatus == null) {
            pollStatus();
        }
        return this.tunnelStatus;
    }

    public UpdateInfo getUpdateInfo() {
        if (this.updateInfo == null) {
            pollStatus();
        }
        return this.updateInfo;
    }

    /**
     * Replaces userInfo with a fully parsed object; any missing field leaves the previous userInfo
     * in place.
     */
    public void refreshUserInfo() {
        try {
            JSONObject request = new JSONObject();
            request.put("cmd", 2);

            String response = coreIo.invoke(request.toString());

            JSONObject json = (JSONObject) new JSONTokener(response).nextValue();

            TunnelInfo tunnelInfo = new TunnelInfo();
            tunnelInfo.setVersion(json.getString("version"));
            tunnelInfo.setAccount(json.getString("account"));
            tunnelInfo.setUsers(new ArrayList<>());
            if (json.has("users") && !json.isNull("users")) {
                JSONArray userList = json.getJSONArray("users");
                for (int i = 0; i < userList.length(); i++) {
                    String account = userList.getJSONObject(i).getString("account");
                    tunnelInfo.getUsers().add(account);
                }
            }
            tunnelInfo.setDomain(json.getString("domain"));
            tunnelInfo.setVip(json.getString("vip"));
            tunnelInfo.setNetmask(json.getString("vmask"));
            tunnelInfo.setTimestamp(json.getInt("timestamp"));
            tunnelInfo.setTicket(json.getString("ticket"));
            tunnelInfo.setNetworkId(json.getString("netid"));
            tunnelInfo.setSmartNodeId(json.getString("snid"));
            tunnelInfo.setDltEnabled(json.getBoolean("dlt"));
            tunnelInfo.setLevel(json.getInt("vipFeature"));
            tunnelInfo.setGatewayId(json.getString("gatewayId"));
            tunnelInfo.gatewayVip = json.getString("gatewayVip");
            tunnelInfo.serverSocket = json.getInt("serverSocket");
            tunnelInfo.gatewaySocket = json.getInt("gatewaySocket");
            if (this.userInfo == null) {
                this.userInfo = new TunnelInfo();
            }
            this.userInfo = tunnelInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries the core on every call, so the returned object is replaced rather than updated by
     * later refreshes.
     */
    public TunnelInfo getUserInfo() {
        refreshUserInfo();
        return this.userInfo;
    }

    /**
     * Returns the live list that fetchNetworks clears and refills, not a snapshot.
     */
    public List<Network> getNetworks() {
        return this.networks;
    }

    /**
     * Builds a new list on each call from the type-1 entries of the last fetched device list.
     */
    public List<Device> getLocalDevices() {
        List<Device> localDevices = new ArrayList<>();
        for (Device device : this.devices) {
            if (1 == device.getDeviceType()) {
                localDevices.add(device);
            }
        }
        return localDevices;
    }

    /**
     * Builds a new list on each call from the type-50 entries of the last fetched device list.
     */
    public List<Device> getSmartNodes() {
        List<Device> smartNodes = new ArrayList<>();
        for (Device device : this.devices) {
            if (50 == device.getDeviceType()) {
                smartNodes.add(device);
            }
        }
        return smartNodes;
    }

    /**
     * The smart node whose id userInfo holds (json "snid"), or null when none is selected or the
     * list does not hold it.
     */
    public Device getCurrentSmartNode() {
        if (this.userInfo != null) {
            for (Device smartNode : getSmartNodes()) {
                if (smartNode.getId().equals(this.userInfo.getSmartNodeId())) {
                    return smartNode;
                }
            }
        }
        return null;
    }

    public JWDevices getJWDevices() {
        return this.jwDevices;
    }


    /**
     * Whether a handler is registered decides between starting the service and waking it, and
     * whether wake and stop messages are sent at all.
     */
    public void setHandler(Handler handler) {
        this.messageHandler = handler;

    }

    public void clearHandler() {
        this.messageHandler = null;
    }

    /**
     * Returns the "routes" array as a new list and stores the "subnets" array in the subnets
     * field; both are parsed from the same reply.
     */
    List<Route> fetchRoutes() {
        List<Route> routes = new ArrayList<>();
        // Reset before the request, so a failed fetch leaves an empty subnet list rather than the
        // previous one.
        this.subnets = new ArrayList<>();
        try {
            JSONObject request = new JSONObject();
            request.put("cmd", 16);

            String response = SdvnClient.getInstance().getCoreIo().invoke(request.toString());

            Log.d("{SDVN}", "routes_info: " + response);
            JSONObject result = (JSONObject) new JSONTokener(response).nextValue();
            // 添加路由到路由表中。
            if (result.has("routes") && !result.isNull("routes")) {
                JSONArray routelist = result.getJSONArray("routes");
                for (int i = 0; i < routelist.length(); i++) {
                    JSONObject routeJson = routelist.getJSONObject(i);
                    Route route = new Route();
                    route.net = routeJson.getString("net");
                    route.mask = routeJson.getInt("mask");
                    routes.add(route);
                }
            }
            if (result.has("subnets") && !result.isNull("subnets")) {
                JSONArray routelist = result.getJSONArray("subnets");
                for (int i = 0; i < routelist.length(); i++) {
                    JSONObject routeJson = routelist.getJSONObject(i);
                    Route route = new Route();
                    route.net = routeJson.getString("net");
                    route.mask = routeJson.getInt("mask");
                    this.subnets.add(route);
                }
            }
            Log.d("{SDVN}", "routes: " + routes.toString());
            // One second is taken off the current epoch second: at 12,345,678 ms this stores
            // 12,344. It is stamped only when the whole reply parsed.
            this.routeTs = ((System.currentTimeMillis() / 1000) - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return routes;
    }

    /**
     * Fetches only on the first call; later calls return the stored list until fetchRoutes runs
     * again.
     */
    List<Route> getSubnets() {
        if (this.subnets == null) {
            fetchRoutes();
        }
        Log.d("{SDVN}", "subnets: " + subnets.toString());
        return this.subnets;
    }

    StateListener getStateListener() {
        return this.stateListener;
    }

    /**
     * Stops route_changed from being recorded on later polls.
     */
    void disableRoute() {
        this.tunnelActive = false;
    }

    void forceLogout() {
        logout();
    }

    /**
     * Besides recording the active tunnel, this is where the StateListener learns the tunnel was
     * established.
     */
    void enableRoute() {
        this.tunnelActive = true;
        if (this.stateListener != null) {
            this.stateListener.onTunnelEstablished();
        }
    }

    /**
     * Tries to open a login screen in another app with the domain and vip as extras; if starting
     * it throws, for example because that app is absent, the domain is opened as an http URL
     * instead.
     */
    public void openLoginActivity(Context context, String domain, String vip) {
        boolean success = false;
        try {
            ComponentName cp = new ComponentName("com.eli.oneos", "com.eli.oneos.ui.LoginActivity");
            Intent it = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("domain", domain);
            bundle.putString("vip", vip);
            it.putExtras(bundle);
            it.setComponent(cp);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // fall back to opening the domain in a browser
        if (!success) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Only the domain reaches the browser; vip is not part of the URL.
            intent.setData(Uri.parse("http://" + domain));
            context.startActivity(intent);
        }
    }

    /**
     * Sends the rule list in array order with its options; the reply is ignored and any failure,
     * such as a null rules array, is only logged.
     */
    public void setFilterRules(boolean enable, String file, boolean inet, String[] rules) {

        try {
            JSONObject request = new JSONObject();
            request.put("cmd", 29);

            JSONObject options = new JSONObject();
            options.put("enable", enable);
            options.put("file", file);
            // The inet argument is sent under the "negation" key.
            options.put("negation", inet);

            request.put("options", options);

            JSONArray items = new JSONArray();
            for (int i = 0; i < rules.length; i++) {
                items.put(rules[i]);
            }
            request.put("items", items);

            coreIo.invoke(request.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
