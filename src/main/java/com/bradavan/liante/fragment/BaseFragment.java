/*
 * Uses whatever the subclass's childImplement returns as the fragment's view, ignoring the
 * inflater, container and saved state passed to onCreateView.
 */
package com.bradavan.liante.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The fragment's view is whatever childImplement inflates and binds.
 */
public abstract class BaseFragment extends Fragment {

    protected abstract View childImplement();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return childImplement();
    }
}
