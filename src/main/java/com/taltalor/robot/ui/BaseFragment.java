/*
 * Gives every framework fragment a click listener, so it can be passed directly to a view's
 * setOnClickListener.
 */
package com.taltalor.robot.ui;

import android.app.Fragment;
import android.view.View;

/**
 * Base of the fragments that HomeActivity and ConnectNetworkActivity add through the framework
 * FragmentManager. Subclasses that listen to their views' clicks override onClick.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Empty by default, so fragments that ignore clicks need no override.
     */
    @Override
    public void onClick(View v) {
    }
}
