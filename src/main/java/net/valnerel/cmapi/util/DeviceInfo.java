package net.valnerel.cmapi.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.os.Build;

import java.net.InetAddress;
import java.util.List;
import java.util.UUID;

/**
 * The facts about this device that SdvnClient.init sends to the core.
 */
public class DeviceInfo {

	public static String osVersion;
	public static String deviceName;
	/**
	 * Made once and kept in the SDK's preferences, so it stays the same across starts.
	 */
	public static String deviceUuid;

	public static void load(Context context) {
		osVersion = "Android " + Build.VERSION.RELEASE;
		deviceName = Build.MODEL;
		SharedPreferences prefs = context.getSharedPreferences("cmapi", Context.MODE_PRIVATE);
		deviceUuid = prefs.getString("dev_uuid", null);
		if (deviceUuid == null) {
			deviceUuid = UUID.randomUUID().toString();
			prefs.edit().putString("dev_uuid", deviceUuid).apply();
		}
	}

	/**
	 * The first DNS server of the active network, or an empty string when there is none (always
	 * before API 23, which has no getActiveNetwork).
	 */
	public static String getDns(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		Network network = (cm == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ? null : cm.getActiveNetwork();
		LinkProperties properties = network == null ? null : cm.getLinkProperties(network);
		if (properties != null) {
			List<InetAddress> servers = properties.getDnsServers();
			if (!servers.isEmpty()) {
				return servers.get(0).getHostAddress();
			}
		}
		return "";
	}
}
