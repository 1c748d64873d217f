/*
 * Connects HomeFragment to its layout. It finds the tab layout, the pager and the camera button,
 * and sends camera clicks to onViewClicked. unbind sets those fields to null and removes the
 * listener, and it refuses to run a second time.
 */
package com.quavitix.jubajia.ui.home;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavitix.jubajia.R;

public class HomeFragment_ViewBinding implements Unbinder {
    private HomeFragment target;

    private View ivCameraView;

    /**
     * Each lookup fails with its quoted description if the view is missing or has the wrong type,
     * so the layout ids must match these names.
     */
    public HomeFragment_ViewBinding(final HomeFragment target, View source) {
        this.target = target;

        target.actionBarTitle = Utils.findRequiredViewAsType(source, R.id.action_bar_title, "field 'actionBarTitle'",
                TabLayout.class);
        target.vpHome = Utils.findRequiredViewAsType(source, R.id.vp_home, "field 'vpHome'", ViewPager.class);
        View view;
        // The camera view is also kept in ivCameraView so unbind can remove its click listener.
        // The debouncing listener drops clicks that come in too quickly one after another.
        view = Utils.findRequiredView(source, R.id.iv_camera, "field 'ivCamera' and method 'onViewClicked'");
        target.ivCamera = Utils.castView(view, R.id.iv_camera, "field 'ivCamera'", ImageView.class);
        ivCameraView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        HomeFragment target = this.target;
        // Clearing target first makes any second call fail here before it touches anything else.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.actionBarTitle = null;
        target.vpHome = null;
        target.ivCamera = null;

        ivCameraView.setOnClickListener(null);
        ivCameraView = null;
    }
}
