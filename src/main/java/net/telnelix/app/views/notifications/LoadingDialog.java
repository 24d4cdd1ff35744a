/*
 * A bottom-anchored dialog that shows a progress view with a message line below it. The
 * constructor inflates the loading_dialog layout, sets the message and the cancelable flag, and
 * then positions the window. The window sits at the bottom, centered horizontally, and is raised
 * by the common_ItemHeight58 dimension. setMessage changes the text later through the same
 * messageView.
 */
package net.telnelix.app.views.notifications;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.telnelix.app.R;
import net.telnelix.app.views.widgets.ProgressView;

/**
 * loading dialog with progress view and message
 */

public class LoadingDialog extends Dialog {
    private TextView messageView;

    public LoadingDialog(Context context, boolean cancelable, String message) {
        super(context, R.style.loading_dialog);

        // Must come before setText, since inflateView is what assigns messageView.
        View view = inflateView();

        messageView.setText(message);

        setCancelable(cancelable);
        // These params replace the root's XML layout params, which are lost because inflation used
        // no parent. The content fills the width and wraps its height.
        setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        Window window = this.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();

        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // With BOTTOM gravity, y is the distance in pixels lifted up from the bottom edge of the
        // screen.
        wl.y = context.getResources().getDimensionPixelSize(R.dimen.common_ItemHeight58);
        window.setAttributes(wl);
    }

    /**
     * inflate loading view
     *
     * @return View
     */
    @NonNull
    private View inflateView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.loading_dialog, null);
        LinearLayout layout = view.findViewById(R.id.dialog_view);

        ProgressView progressView = view.findViewById(R.id.img);

        messageView = view.findViewById(R.id.tipTextView);
        return view;
    }

    public void setMessage(String message) {
        // Works only after construction, because messageView is set during the constructor's
        // inflation.
        messageView.setText(message);
    }
}
