/*
 * Copies text to the system clipboard as a plain-text clip, then confirms with the "Copied" string
 * through AppToastUtil. Callers need the application context from MyApplication to be available.
 */
package net.telnelix.app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import net.telnelix.app.R;
import net.telnelix.app.base.MyApplication;

/**
 * 剪贴板信息
 */

public class ClipboardUtil {

    public static void copyText(String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) MyApplication.getAppContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", text);
        clipboard.setPrimaryClip(clip);
        AppToastUtil.showToast(MyApplication.getAppContext().getString(R.string.Copied));
    }

}
