/*
 * Holds a status record: three change flags, four int codes and a device id, with no logic beyond
 * get and set.
 */
package net.valnerel.cmapi;

/**
 * Setters and most getters are package-private, so only net.valnerel.cmapi can configure this. Outside
 * code can read only getDeviceId. Unset fields stay zero, false or null.
 */
public class VpnSettings {

	/**
	 * Reading a flag never clears it; only a setter call changes it.
	 */
	private boolean devicesChanged;
	private boolean networksChanged;
	private boolean routeChanged;

	/**
	 * These four codes are plain ints with no range checks.
	 */
	private int status;
	private int waitCmd;
	private int waitResult;
	private int reason;

	private String deviceId;

	int getStatus()
	{ return this.status; }

	void setDeviceId(String deviceId)
	{ this.deviceId = deviceId; }

	void setDevicesChanged(boolean devicesChanged) {
		this.devicesChanged = devicesChanged;
	}

	void setStatus(int status) {
		this.status = status;
	}

	public String getDeviceId() {
		return this.deviceId;
	}

	void setWaitCmd(int waitCmd) {
		this.waitCmd = waitCmd;
	}

	void setNetworksChanged(boolean networksChanged) {
		this.networksChanged = networksChanged;
	}

	int getWaitCmd() {
		return this.waitCmd;
	}

	void setWaitResult(int waitResult) {
		this.waitResult = waitResult;
	}

	void setRouteChanged(boolean routeChanged) {
		this.routeChanged = routeChanged;
	}

	int getWaitResult() {
		return this.waitResult;
	}

	void setReason(int reason) {
		this.reason = reason;
	}

	boolean isDevicesChanged() {
		return this.devicesChanged;
	}

	boolean isNetworksChanged() {
		return this.networksChanged;
	}

	boolean isRouteChanged() {
		return this.routeChanged;
	}

	int getReason() {
		return this.reason;
	}
}
