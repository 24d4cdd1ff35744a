/*
 * WebView that scrolls the page down by one pixel whenever a touch begins while the page is at the
 * top. It then passes every touch event to the normal WebView handling.
 */
package net.telnelix.app.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class ProgressWebView extends WebView {
    public ProgressWebView(Context context) {
        super(context);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A scrollY of 0 or less counts as the top; scrollTo keeps x at 0.
                if (getScrollY() <= 0) {
                    scrollTo(0, 1);
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
