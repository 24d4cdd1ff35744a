/*
 * Keeps a list of JWDevice entries plus a separately held primary device, and looks entries up by
 * IP address. The primary need not be in the list; setPrimary and clearDevices each leave the
 * other untouched. JWDevice is a serializable set of network settings for one device.
 */
package net.valnerel.cmapi;

import java.io.Serializable;
import java.util.ArrayList;

public class JWDevices {

	private JWDevice primary;
	/**
	 * Starts empty and has no setter, so it is never null.
	 */
	private ArrayList<JWDevice> devices = new ArrayList<>();

	public JWDevice getPrimary()
	{ return primary; }

	/**
	 * Linear scan that returns the first entry whose deviceIp equals ip. It returns null when
	 * nothing matches or the list is empty. A null ip matches nothing, and an entry with a null
	 * deviceIp throws NullPointerException.
	 */
	public JWDevice findByIp(String ip) {
		JWDevice device = null;
		for (int i = 0; i < devices.size(); i++) {
			device = devices.get(i);
			if (device.deviceIp.equals(ip))
				break;
			// Reset so that a loop ending without a match returns null instead of the last entry.
			device = null;
		}

		return device;
	}

	public void setPrimary(JWDevice primary)
	{
		this.primary = primary;
	}

	public ArrayList<JWDevice> getDevices()
	{
		// Returns the internal list itself, so edits through it change this object.
		return this.devices;
	}

	public void addDevice(JWDevice device)
	{
		this.devices.add(device);
	}

	public void clearDevices()
	{
		this.devices.clear();
	}

	public int getDeviceCount()
	{
		return this.devices.size();
	}

	public static class JWDevice implements Serializable {

		private String account;
		private String deviceIp;
		private String dns1;
		private String dns2;
		private boolean modeDhcp;
		private String model;
		private String name;
		private String network;
		private String staticGateway;
		private String staticIp;
		private String staticMask;
		private int status;
		private String version;

		public String getAccount()
		{ return this.account; }

		public String getDeviceIp()
		{ return this.deviceIp; }

		public String getDns1()
		{ return this.dns1; }

		public String getDns2()
		{ return this.dns2; }

		public boolean getModeDhcp()
		{ return this.modeDhcp; }

		public String getModel()
		{ return this.model; }

		public String getName()
		{ return this.name; }

		public String getNetwork()
		{ return this.network; }

		public String getStaticGateway()
		{ return this.staticGateway; }

		public String getStaticIp()
		{ return this.staticIp; }

		public String getStaticMask()
		{ return this.staticMask; }

		public int getStatus()
		{ return this.status; }

		public String getVersion()
		{ return this.version; }

		public void setAccount(String account)
		{ this.account = account; }

		public void setDeviceIp(String deviceIp)
		{ this.deviceIp = deviceIp; }

		public void setDns1(String dns1)
		{ this.dns1 = dns1; }

		public void setDns2(String dns2)
		{ this.dns2 = dns2; }

		public void setModeDhcp(boolean modeDhcp)
		{ this.modeDhcp = modeDhcp; }

		public void setModel(String model)
		{ this.model = model; }

		public void setName(String name)
		{ this.name = name; }

		public void setNetwork(String network)
		{ this.network = network; }

		public void setStaticGateway(String staticGateway)
		{ this.staticGateway = staticGateway; }

		public void setStaticIp(String staticIp)
		{ this.staticIp = staticIp; }

		public void setStaticMask(String staticMask)
		{ this.staticMask = staticMask; }

		public void setStatus(int status)
		{ this.status = status; }

		public void setVersion(String version)
		{ this.version = version; }
	}
}
