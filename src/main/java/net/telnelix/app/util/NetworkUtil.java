/*
 * Reports whether the device has an active, connected network.
 */
package net.telnelix.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * network state
 */
public class NetworkUtil {
  public static boolean isNetworkConnected(Context context) {
    ConnectivityManager connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A missing connectivity service is treated the same as having no network.
    NetworkInfo ni = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
    return ni != null && ni.isConnected();
  }
}
