package net.valnerel.cmapi;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds a primary device plus a list. The holder itself is not Serializable, even though JWDevice
 * is.
 */
public class JWDevices {

	private JWDevice primary;
	private ArrayList<JWDevice> devices = new ArrayList<>();

	public JWDevice getPrimary()
	{ return primary; }

	/**
	 * Linear search that returns the first device whose deviceIp equals ip, or null. A listed
	 * device with a null deviceIp makes this throw NullPointerException.
	 */
	public JWDevice findByIp(String ip) {
		JWDevice device = null;
		for (int i = 0; i < devices.size(); i++) {
			device = devices.get(i);
			if (device.deviceIp.equals(ip))
				break;
			device = null;
		}

		return device;
	}

	public void setPrimary(JWDevice primary)
	{
		this.primary = primary;
	}

	/**
	 * Returns the live list, so a caller's changes affect this object.
	 */
	public ArrayList<JWDevice> getDevices()
	{
		return this.devices;
	}

	public void addDevice(JWDevice device)
	{
		// Duplicates and nulls are accepted. A null entry makes findByIp throw.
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

	/**
	 * With no explicit serialVersionUID, any field change alters the computed UID and makes older
	 * serialised data unreadable.
	 */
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

		public void setAccount(String paramString)
		{ this.account = paramString; }

		public void setDeviceIp(String paramString)
		{ this.deviceIp = paramString; }

		public void setDns1(String paramString)
		{ this.dns1 = paramString; }

		public void setDns2(String paramString)
		{ this.dns2 = paramString; }

		public void setModeDhcp(boolean paramBoolean)
		{ this.modeDhcp = paramBoolean; }

		public void setModel(String paramString)
		{ this.model = paramString; }

		public void setName(String paramString)
		{ this.name = paramString; }

		public void setNetwork(String paramString)
		{ this.network = paramString; }

		public void setStaticGateway(String paramString)
		{ this.staticGateway = paramString; }

		public void setStaticIp(String paramString)
		{ this.staticIp = paramString; }

		public void setStaticMask(String paramString)
		{ this.staticMask = paramString; }

		public void setStatus(int paramInt)
		{ this.status = paramInt; }

		public void setVersion(String paramString)
		{ this.version = paramString; }
	}
}
