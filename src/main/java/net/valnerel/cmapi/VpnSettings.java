package net.valnerel.cmapi;

/**
 * Setters and most getters are package-private, so only net.valnerel.cmapi can configure this. Outside
 * code can read only getSessionName. Unset fields stay zero, false or null.
 */
public class VpnSettings {

	private boolean enabled;
	private boolean autoStart;
	private boolean secure;

	private int tunnelMode;
	private int port;
	private int mtu;
	private int retryCount;

	private String sessionName;

	int getTunnelMode()
	{ return this.tunnelMode; }

	void setSessionName(String sessionName)
	{ this.sessionName = sessionName; }

	void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	void setTunnelMode(int tunnelMode) {
		this.tunnelMode = tunnelMode;
	}

	public String getSessionName() {
		return this.sessionName;
	}

	void setPort(int port) {
		this.port = port;
	}

	void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}

	int getPort() {
		return this.port;
	}

	void setMtu(int mtu) {
		this.mtu = mtu;
	}

	void setSecure(boolean secure) {
		this.secure = secure;
	}

	int getMtu() {
		return this.mtu;
	}

	void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	boolean isEnabled() {
		return this.enabled;
	}

	boolean isAutoStart() {
		return this.autoStart;
	}

	boolean isSecure() {
		return this.secure;
	}

	int getRetryCount() {
		return this.retryCount;
	}
}
