/*
 * Callback for a click on an item, passing the clicked view and its data.
 */
package net.telnelix.app.listener;

import android.view.View;

public interface OnItemClickListener<T> {
    void onItemClick(View view, T data);
}
