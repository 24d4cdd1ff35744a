package net.valnerel.cmapi;

/**
 * The update offer reported by the status poll. The fields are package-private and set by
 * SdvnClient.pollStatus; outside code reads them through the getters.
 */
public class UpdateInfo {

	boolean available;
	String version;
	String downloadUrl;

	public boolean isUpdateAvailable() {
		return available;
	}

	public String getUrl() {
		return downloadUrl;
	}

	public String getVersion() {
		return version;
	}
}
