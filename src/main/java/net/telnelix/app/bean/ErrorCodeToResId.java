/*
 * Turns numeric error codes into string resource ids for display. The two methods use different
 * numberings, so one code can give different text: 7 is an invalid account in error2String but a
 * locked device in dr2String. Any code a table does not list gets the socket error string.
 */
package net.telnelix.app.bean;

import net.telnelix.app.R;

public class ErrorCodeToResId {

	/**
	 * Codes 7 and 8 share one message, as do 12 and 14. Anything else, including 0 or a negative
	 * code, falls to the default.
	 */
	public static int error2String(int errorCode) {
		int messageId;
		switch (errorCode) {
			case 7:
			case 8:
				messageId = R.string.error_string_invalid_account;
				break;
			case 9:
				messageId = R.string.error_string_max_device;
				break;
			case 10:
				messageId = R.string.error_string_gw_busy;
				break;
			case 11:
				messageId = R.string.error_string_no_network;
				break;
			case 13:
				messageId = R.string.error_string_device_dup;
				break;
			case 12:
			case 14:
				messageId = R.string.error_string_device_disabled;
				break;
			case 16:
				messageId = R.string.error_string_user_locked;
				break;
			case 15:
				messageId = R.string.error_string_user_unactive;
				break;
			default:
				messageId = R.string.error_string_socket;
				break;
		}
		return messageId;
	}

	/**
	 * Here 4 and 20 share the verification code message, and 5 and 6 share the invalid account
	 * one. Unlisted codes fall back as in error2String.
	 */
	public static int dr2String(int errorCode) {
		int messageId;
		switch (errorCode) {
			case 4:
			case 20:
				messageId = R.string.error_string_verification_code_error;
				break;
			case 5:
			case 6:
				messageId = R.string.error_string_invalid_account;
				break;
			case 7:
				messageId = R.string.error_string_device_locked;
				break;
			case 10:
				messageId = R.string.error_string_max_device;
				break;
			case 8:
				messageId = R.string.error_string_device_dup;
				break;
			case 9:
				messageId = R.string.error_string_device_disabled;
				break;
			case 11:
				messageId = R.string.error_string_no_network;
				break;
			case 12:
				messageId = R.string.KR_Member_Removed;
				break;
			case 13:
				messageId = R.string.KR_Device_Removed;
				break;
			case 14:
				messageId = R.string.KR_Deivce_Deactived;
				break;
			default:
				messageId = R.string.error_string_socket;
		}
		return messageId;
	}
}
