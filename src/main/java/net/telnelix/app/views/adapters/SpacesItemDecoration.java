/*
 * Adds spacing to the left, right and bottom of every RecyclerView item, and no top offset. In
 * grid and staggered-grid layouts, items in the first span lose their right spacing. This keeps
 * the gap between adjacent columns equal to one spacing. With spacing 8 and two columns, column 0
 * gets left 8 and right 0, and column 1 gets left 8 and right 8.
 */
package net.telnelix.app.views.adapters;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int spanCount;

    public SpacesItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        // Each manager type has its own LayoutParams class, so the cast has to match the branch
        // that was taken.
        if (lm instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) lm).getSpanCount();
            int spanIndex = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
            if (spanIndex == 0)
                outRect.right = 0;
        } else if (lm instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) lm).getSpanCount();
            int spanIndex = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
            if (spanIndex == 0)
                outRect.right = 0;
        }
    }
}
