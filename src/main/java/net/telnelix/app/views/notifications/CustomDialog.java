/*
 * Shows an AlertDialog with Cancel and OK buttons, using the title and message read from the
 * "title" and "msg" arguments. It reports the user's answer to one OnResultListener. The OK and
 * Cancel buttons each set confirmed and report their result. onDismiss then reports false only
 * when no button has already reported. The listener must be set before the user acts, or nothing
 * is reported.
 */
package net.telnelix.app.views.notifications;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import net.telnelix.app.R;

/**
 * A simple common dialog.
 */
public class CustomDialog extends DialogFragment {
    private String title;
    private String message;
    private OnResultListener listener;
    private boolean confirmed = false;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments, title and message keep their earlier values, which are null on first
        // creation.
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("title");
            message = args.getString("msg");
        }
        // Reset so that a dialog recreated by the fragment starts out unreported, and its
        // dismissal reports false again.
        confirmed = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title).setMessage(message);
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no listener, confirmed stays false, and onDismiss also finds no listener
                // and reports nothing.
                if (listener != null) {
                    // Marked as reported, so that the dismissal that follows does not report
                    // false a second time.
                    confirmed = true;
                    listener.onResult(false);
                }
            }
        });
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (listener != null) {
                    confirmed = true;
                    listener.onResult(true);
                }
            }
        });
        AlertDialog dialog = builder.create();
        // Touches outside the dialog do not dismiss it, which leaves the two buttons and the back
        // key as the ways to close it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void addOnClickListener(OnResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A dismissal that no button reported (the back key) reports false.
        if (listener != null && !confirmed) {
            listener.onResult(false);
        }
    }

    /**
     * the callback while the button be clicked.
     */
    public interface OnResultListener {
        void onResult(boolean confirmed);
    }
}
