/*
 * A template for fragments. onCreateView inflates the layout from getLayoutId without attaching it
 * to the container and passes the root to initViews. onViewReady then runs once the view exists,
 * and releaseView runs when it is torn down; both are optional hooks for subclasses.
 */
package net.telnelix.app.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.telnelix.app.util.Logger;

public abstract class BaseFragment extends Fragment {

    protected abstract void initViews(View root, Bundle savedInstanceState);

    protected abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutId(), container, false);
        // initViews runs before onViewCreated, so onViewReady can use any views that initViews set
        // up.
        initViews(root, savedInstanceState);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewReady();
    }

    public void onViewReady() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseView();
    }

    protected void releaseView() {
        Logger.debug("releaseView");
    }
}
