package net.valnerel.cmapi;

import java.util.List;

public class TunnelInfo {

	private String smartNodeId;
	private long timestamp;
	private boolean connected;
	private String networkId;
	private String vip;
	private String message;
	private String netmask;
	private String account;
	private List<String> servers;
	private String token;
	private String domain;
	private String subnet;
	/**
	 * port, count and address are package-private, so code in net.valnerel.cmapi reads them without
	 * accessors.
	 */
	int port;
	private int level;
	int count;
	String address;

	/**
	 * Returns an empty string for an empty list. If servers was never set, this throws
	 * NullPointerException.
	 */
	public String getFirstServer() {
		if (servers.size() > 0)
			return servers.get(0);
		return "";
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setServers(List<String> servers) {
		this.servers = servers;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public List<String> getServers() {
		return servers;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getDomain() {
		return domain;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public String getVip() {
		return vip;
	}

	public void setNetmask(String netmask) {
		this.netmask = netmask;
	}

	public String getNetmask() {
		return netmask;
	}

	public void setSubnet(String subnet) {
		this.subnet = subnet;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setNetworkId(String networkId) {
		this.networkId = networkId;
	}

	public String getNetworkId() {
		return networkId;
	}

	public void setSmartNodeId(String smartNodeId) {
		this.smartNodeId = smartNodeId;
	}

	public String getSmartNodeId() {
		return smartNodeId;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isConnected() {
		return connected;
	}

	public int getLevel() {
		return this.level;
	}

	public String getMessage() {
		return this.message;
	}
}
