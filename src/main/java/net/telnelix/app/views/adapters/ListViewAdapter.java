package net.telnelix.app.views.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import net.telnelix.app.views.adapters.holder.ItemHolder;

/**
 * ListView Adapter base class
 *
 * @param <T> data
 */

public abstract class ListViewAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> items;

    public ListViewAdapter(Context context) {
        this.context = context;
        // Starts empty, so getCount is 0 until items are appended.
        items = new ArrayList<>();
    }

    /**
     * append items
     *
     * @param newItems items to append
     */
    public void appendItems(List<T> newItems) {
        synchronized (this) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    /**
     * clear items
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * reset items
     *
     * @param newItems items replacing the current ones
     */
    public void replaceItems(List<T> newItems) {
        // Clearing notifies once and appending notifies again, so a replace sends two change
        // notifications.
        clear();
        appendItems(newItems);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Rows are recycled through the view tag. ItemHolder stores itself there, so every convertView
     * must be a root view that one of these holders created.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup root) {
        ItemHolder holder;
        if (convertView == null) {
            // The position is passed only when a new holder is made. Recycled holders are rebound
            // with whatever item sits at the new position.
            holder = createHolder(position);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        holder.bind(items.get(position));
        return holder.getRootView();
    }

    /**
     * override method for view holder creating
     *
     * @param position item position
     * @return the new holder
     */
    protected abstract ItemHolder createHolder(int position);
}
