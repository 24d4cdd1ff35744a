package net.valnerel.cmapi;

/**
 * One network from the core's network list (cmd 5). SdvnClient.fetchNetworks fills it and marks the
 * network whose id matches "netid" as current.
 */
public class Network {

	private String id;
	private String name;
	private String owner;
	private boolean isCurrent;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public boolean getIsCurrent() {
		return isCurrent;
	}

	public void setIsCurrent(boolean isCurrent) {
		this.isCurrent = isCurrent;
	}
}
