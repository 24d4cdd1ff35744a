/*
 * Reads and writes string, boolean and int values in the app's default shared preferences. Every
 * call goes through the application context, so an activity context passed in is not kept.
 */
package net.telnelix.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsUtil {

  static String TAG = PrefsUtil.class.getSimpleName();

  public static String getString(Context context, String key, String defValue) {
    // Returns defValue when the key has no stored value.
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    return settings.getString(key, defValue);
  }

  public static void putString(Context context, String key, String value) {
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
            context.getApplicationContext()).edit();
    // apply writes in the background and returns at once, so a read straight after already sees
    // the new value.
    editor.putString(key, value).apply();
  }

  public static boolean getBoolean(Context context, String key, boolean defaultValue) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    // Reading a key that was stored as another type throws a ClassCastException, which is how
    // SharedPreferences behaves.
    return settings.getBoolean(key, defaultValue);
  }

  public static void putBoolean(Context context, String key, boolean value) {
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
            context.getApplicationContext()).edit();
    editor.putBoolean(key, value).apply();
  }

  public static void putInt(Context context, String key, int value) {
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
            context.getApplicationContext()).edit();
    editor.putInt(key, value).apply();
  }

  public static int getInt(Context context, String key, int defValue) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    // Returns defValue when the key is absent.
    return settings.getInt(key, defValue);
  }
}
