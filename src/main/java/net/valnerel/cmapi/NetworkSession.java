package net.valnerel.cmapi;

/**
 * All fields are package-private and set inside net.valnerel.cmapi. Only state, latency and
 * uptime have public getters.
 */
public class NetworkSession {

	Device device;
	int latency;
	Network network;
	int state;
	long uptime;

	public int getState() {
		return state;
	}

	public int getLatency() {
		return latency;
	}

	public long getUptime() {
		return uptime;
	}
}
