/*
 * Converts dp values to pixels using the display density, and reports the screen height in pixels.
 */
package net.telnelix.app.util;

import android.content.Context;
import android.util.DisplayMetrics;

import net.telnelix.app.base.MyApplication;

/**
 * 密度等信息
 */
public class DimenUtil {

    public static int dpToPx(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. Example: dp 3 at density 1.5
        // gives 4.5 + 0.5 = 5.0, so the result is 5 rather than a truncated 4.
        return (int) (dp * scale + 0.5);
    }

    public static int dpToPx(int dp) {
        float scale = MyApplication.getAppContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5);
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
