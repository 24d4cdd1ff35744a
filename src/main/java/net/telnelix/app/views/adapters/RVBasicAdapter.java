package net.telnelix.app.views.adapters;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * adapter base class
 *
 * @param <T> data item
 */

public abstract class RVBasicAdapter<T> extends RecyclerView.Adapter {
    protected List<T> items = new ArrayList<>();

    /**
     * append item to list
     *
     * @param newItems new Item list
     */
    public void appendItems(List<T> newItems) {
        // Only the list change is done under the adapter's lock. The notification is sent after
        // the lock is released.
        synchronized (this) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    /**
     * set list to new data list
     */
    public void setItems(List<T> newItems) {
        // copied first, since newItems may be the list that is cleared here
        newItems = new ArrayList<>(newItems);
        items.clear();
        // Only one change notification is sent, from appendItems.
        appendItems(newItems);
    }
}
