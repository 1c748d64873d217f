/*
 * Callbacks named after the fragment life cycle stages, each taking the same arguments as the
 * matching Fragment method, so a listener can follow a fragment without subclassing it.
 */
package com.quavitix.jubajia.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * The life cycle callbacks that BaseFragment forwards.
 */
public interface LifeCycleListener {
    void onCreate(Bundle savedInstanceState);

    void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    void onActivityCreated(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDetach();

    void onDestroyView();

    void onDestroy();
}
