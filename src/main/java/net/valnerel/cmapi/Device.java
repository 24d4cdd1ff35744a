/*
 * Serializable record of one network device: identity, owner, type codes, app version, virtual
 * address and its subnets, with plain getters and setters. Every field except subNets is private,
 * and only code in the same package can change selectable.
 */
package net.valnerel.cmapi;

import java.io.Serializable;
import java.util.List;

public class Device implements Serializable {

	/**
	 * Objects serialized with this same value deserialize into this class while the field layout
	 * matches.
	 */
	private static final long serialVersionUID = -6340230035149994606L;

	private String domain;
	private String id;
	private String name;
	private int deviceType;
	private int osType;
	private String owner;
	private String app_version;
	private String vip;
	private boolean selectable;
	/**
	 * Public and without accessors; each entry pairs an address with a mask string.
	 */
	public List<SubNet> subNets;

	public static class SubNet {
		public String address;
		public String mask;
	}

	public String getAppVersion() {
		return app_version;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public String getDomain() {
		return domain;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getOsType() {
		return osType;
	}

	public String getOwner() {
		return owner;
	}

	public boolean getSelectable() {
		return selectable;
	}

	public String getVip() {
		return vip;
	}

	public void setAppVersion(String app_version) {
		this.app_version = app_version;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOsType(int osType) {
		this.osType = osType;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	/**
	 * Package-private, so only code in net.valnerel.cmapi can change selectable.
	 */
	void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}
}
