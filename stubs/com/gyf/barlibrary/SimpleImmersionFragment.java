/*
 * Replacement for ImmersionBar 2.x (not served): a support Fragment that sets up the status bar
 * when it is visible to the user.
 */
package com.gyf.barlibrary;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class SimpleImmersionFragment extends Fragment {
    private boolean activityCreated;

    public abstract void initImmersionBar();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityCreated = true;
        if (getUserVisibleHint()) {
            initImmersionBar();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && activityCreated) {
            initImmersionBar();
        }
    }
}
