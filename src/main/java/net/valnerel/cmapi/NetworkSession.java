package net.valnerel.cmapi;

/**
 * All fields are package-private and set inside net.valnerel.cmapi. Only state, mode and uptime have
 * public getters.
 */
public class NetworkSession {

	Device device;
	int mode;
	Network network;
	int state;
	long uptime;

	public int getState() {
		return state;
	}

	public int getMode() {
		return mode;
	}

	public long getUptime() {
		return uptime;
	}
}
