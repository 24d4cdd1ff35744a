/*
 * Shows short toasts through a single shared Toast on the application context. Later calls replace
 * its text rather than queue new toasts.
 */
package net.telnelix.app.util;

import android.widget.Toast;

import net.telnelix.app.base.MyApplication;

/**
 * toast
 */

public class AppToastUtil {

    private static Toast toast;

    public static void showToast(String content) {
        if (toast == null) {
            toast = Toast.makeText(MyApplication.getAppContext(), content, Toast.LENGTH_SHORT);
        } else {
            toast.setText(content);
        }
        toast.show();
    }
}
