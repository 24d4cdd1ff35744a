/*
 * Chooses a drawable resource id for a device from its numeric type code, where some codes share
 * one icon (51, 52 and 53 all give the NEO image). The first overload also picks a _y or _g
 * variant by is_act. The second has one icon per type but swaps in a smartnode image for some
 * types. Codes not in the table fall back to a smartnode or unknown-device icon.
 */
package net.telnelix.app.bean;

import net.telnelix.app.R;

public class IconOsTypeHelper {
	/**
	 * is_smartnode is read only after every known type has failed to match, so it never changes
	 * the icon of a listed type. For example, type 56 that is online and a smartnode still returns
	 * icon_device_router_56y.
	 */
	public static int get_device_icon(int type, boolean is_act, boolean is_smartnode) {
		//type: 设备类型 1-Mac电脑；50-Linux电脑；51/52/53-NEO；54-Onespace；
		//      55-摄像头；56-路由器；57-Mini-PC；58-CloudStation；100-Android手机；150-Windows电脑；250-iOS手机
		//is_act(是否在线)
		if (type == 1) {
			return is_act ? R.drawable.icon_devices_macpc_y : R.drawable.icon_devices_macpc_g;
		} else if (type == 50) {
			return is_act ? R.drawable.icon_devices_linuxpc_y : R.drawable.icon_devices_linuxpc_g;
		} else if (type == 51 || type == 52 || type == 53) {
			return is_act ? R.drawable.icon_device_neo_53y : R.drawable.icon_device_neo_53g;
		} else if (type == 54) {
			return is_act ? R.drawable.icon_device_onespace_54y : R.drawable.icon_device_onespace_54g;
		} else if (type == 55) {
			return is_act ? R.drawable.icon_device_camera_55y : R.drawable.icon_device_camera_55g;
		} else if (type == 56) {
			return is_act ? R.drawable.icon_device_router_56y : R.drawable.icon_device_router_56g;
		} else if (type == 57) {
			return is_act ? R.drawable.icon_device_minipc_57y : R.drawable.icon_device_minipc_57g;
		} else if (type == 58) {
			return is_act ? R.drawable.icon_device_cloudstation_58y : R.drawable.icon_device_cloudstation_58g;
		} else if (type == 100) {
			return is_act ? R.drawable.icon_devices_androidphone_y : R.drawable.icon_devices_androidphone_g;
		} else if (type == 150) {
			return is_act ? R.drawable.icon_devices_winpc_y : R.drawable.icon_devices_winpc_g;
		} else if (type == 250) {
			return is_act ? R.drawable.icon_device_iosphone_250y : R.drawable.icon_device_iosphone_250g;
		}

		// Reached only for unlisted types such as 0 or 200.
		if (is_smartnode) {
			return is_act ? R.drawable.smartnode_y : R.drawable.smartnode_g;
		} else {
			return is_act ? R.drawable.icon_devices_unknown_y : R.drawable.icon_devices_unknown_g;
		}
	}

	/**
	 * Here is_smartnode also changes known types, but only 50, 56, 57 and 150 have a smartnode
	 * variant; the others ignore the flag. Online state plays no part.
	 */
	public static int get_device_icon(int type, boolean is_smartnode) {
		if (type == 1) {
			return R.drawable.icon_device_macpc;
		} else if (type == 50) {
			return is_smartnode ? R.drawable.icon_smartnode_linuxpc : R.drawable.icon_device_linuxpc;
		} else if (type == 51 || type == 52 || type == 53) {
			return R.drawable.icon_device_neo;
		} else if (type == 54) {
			return R.drawable.icon_device_onespace;
		} else if (type == 55) {
			return R.drawable.icon_device_camera;
		} else if (type == 56) {
			return is_smartnode ? R.drawable.icon_smartnode_router : R.drawable.icon_device_router;
		} else if (type == 57) {
			return is_smartnode ? R.drawable.icon_smartnode_minipc : R.drawable.icon_device_minipc;
		} else if (type == 58) {
			return R.drawable.icon_device_cloudstation;
		} else if (type == 100) {
			return R.drawable.icon_device_androidphone;
		} else if (type == 150) {
			return is_smartnode ? R.drawable.icon_smartnode_winpc : R.drawable.icon_device_winpc;
		} else if (type == 250) {
			return R.drawable.icon_device_iosphone;
		}

		return is_smartnode ? R.drawable.icon_smartnode : R.drawable.icon_device_unknown;
	}
}
