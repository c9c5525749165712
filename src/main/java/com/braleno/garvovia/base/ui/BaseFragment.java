/*
 * Splits fragment setup into view building and a deferred data load that waits for both an
 * existing view and user visibility. onCreateView keeps the inflater and container so that
 * initViews can call setContentView. loadIfVisible is reached from both onCreateView and
 * setUserVisibleHint, whichever comes last. onDestroyView resets the flags, so a recreated view
 * loads again.
 */
package com.braleno.garvovia.base.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment whose subclasses build their views in initViews (with setContentView/findViewById) and
 * load their data in lazyLoad, which runs once per view, when the views exist and the fragment is
 * visible to the user.
 */
public abstract class BaseFragment extends Fragment {
    private LayoutInflater inflater;
    private ViewGroup container;
    private View contentView;
    /**
     * Guards against setUserVisibleHint arriving before onCreateView, as a pager can do, when no
     * views exist yet.
     */
    private boolean viewCreated;
    private boolean loaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        initViews(savedInstanceState);
        viewCreated = true;
        loadIfVisible();
        return contentView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadIfVisible();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting loaded means the next onCreateView runs lazyLoad again for the new view.
        viewCreated = false;
        loaded = false;
        contentView = null;
    }

    private void loadIfVisible() {
        if (viewCreated && !loaded && getUserVisibleHint()) {
            // Set before lazyLoad runs, so a visibility change triggered during loading cannot
            // start a second load.
            loaded = true;
            lazyLoad();
        }
    }

    protected void initViews(Bundle savedInstanceState) {
    }

    protected void lazyLoad() {
    }

    public void setContentView(int layoutResID) {
        // Must be called from initViews or later, since the inflater is only set in onCreateView.
        // If initViews never calls it, onCreateView returns null and the fragment has no view.
        contentView = inflater.inflate(layoutResID, container, false);
    }

    public View findViewById(int id) {
        // Valid only after setContentView; before that, and after onDestroyView, contentView is
        // null.
        return contentView.findViewById(id);
    }
}
