package net.telnelix.app.views.adapters.holder;

import android.view.View;

/**
 * item Holder abstract class
 *
 * @param <T> data item
 */

public abstract class ItemHolder<T> {

    private View view;

    /**
     * createView runs inside this constructor, before any subclass fields are initialized. The tag
     * lets ListViewAdapter find this holder again from a recycled view.
     */
    public ItemHolder() {
        this.view = this.createView();
        view.setTag(this);
    }

    /**
     * get root view
     *
     * @return View
     */
    public View getRootView() {
        return view;
    }

    /**
     * create the item view
     *
     * @return View
     */
    protected abstract View createView();

    /**
     * bind data to view
     *
     * @param item data to show
     */
    public abstract void bind(T item);
}
