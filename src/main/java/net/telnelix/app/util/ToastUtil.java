/*
 * Shows short toasts through one shared Toast, replacing its text on each later call.
 */
package net.telnelix.app.util;

import android.content.Context;
import android.widget.Toast;

/**
 * toast
 */

public class ToastUtil {

    private static Toast toast;

    public static void showToast(Context context, String content) {
        if (toast == null) {
            // Uses the application context rather than the one passed in, so the shared toast
            // holds no reference to the caller's activity.
            toast = Toast.makeText(context.getApplicationContext(), content, Toast.LENGTH_SHORT);
        } else {
            toast.setText(content);
        }
        toast.show();
    }
}
