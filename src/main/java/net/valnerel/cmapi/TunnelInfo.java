/*
 * Plain holder for a tunnel's session and network details: ids, virtual address, netmask, account,
 * users, version, domain, ticket, level and timestamp. It has no logic beyond accessors and
 * getFirstUser.
 */
package net.valnerel.cmapi;

import java.util.List;

public class TunnelInfo {

	private String smartNodeId;
	private long timestamp;
	private boolean dltEnabled;
	private String networkId;
	private String vip;
	private String gatewayId;
	/**
	 * Kept as a string; no format check is made here.
	 */
	private String netmask;
	private String account;
	/**
	 * Stored and returned by reference, not copied, so the caller and this object share one list.
	 */
	private List<String> users;
	private String version;
	private String domain;
	/**
	 * Has a setter but no getter in this class.
	 */
	private String ticket;
	/**
	 * serverSocket, gatewaySocket and gatewayVip are package-private, so code in net.valnerel.cmapi
	 * reads them without accessors.
	 */
	int serverSocket;
	private int level;
	int gatewaySocket;
	String gatewayVip;

	/**
	 * Returns an empty string for an empty list. If users was never set, this throws
	 * NullPointerException.
	 */
	public String getFirstUser() {
		if (users.size() > 0)
			return users.get(0);
		return "";
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setUsers(List<String> users) {
		this.users = users;
	}

	public void setDltEnabled(boolean dltEnabled) {
		this.dltEnabled = dltEnabled;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public List<String> getUsers() {
		return users;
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

	public void setTicket(String ticket) {
		this.ticket = ticket;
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

	public void setGatewayId(String gatewayId) {
		this.gatewayId = gatewayId;
	}

	public boolean isDltEnabled() {
		return dltEnabled;
	}

	public int getLevel() {
		return this.level;
	}

	public String getGatewayId() {
		return this.gatewayId;
	}
}
