/*
 * Reads and writes string settings in the private "config" preferences file, which other classes
 * such as AdDownloader share through these keys.
 */
package net.telnelix.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置信息
 */

public final class ConfigPrefs {

    /**
     * 保存到sharedpreference中
     */
    public static void putConfig(Context context, String key, String value) {
        SharedPreferences config = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = config.edit();
        edit.putString(key, value);
        // apply writes to disk in the background and returns at once; the new value is visible to
        // reads straight away.
        edit.apply();
    }

    /**
     * 从sharedpreference中读取
     */
    public static String getConfig(Context context, String key, String value_empty) {
        SharedPreferences config = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        // Returns value_empty when the key has no stored value.
        return config.getString(key, value_empty);
    }
}
