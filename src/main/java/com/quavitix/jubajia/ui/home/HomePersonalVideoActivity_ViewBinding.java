/*
 * Binds HomePersonalVideoActivity's video RecyclerView, looking it up by id into the rvvideo
 * field. unbind clears the field and the target, and a second call throws.
 */
package com.quavitix.jubajia.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quavitix.jubajia.R;

public class HomePersonalVideoActivity_ViewBinding implements Unbinder {
    private HomePersonalVideoActivity target;

    @UiThread
    public HomePersonalVideoActivity_ViewBinding(HomePersonalVideoActivity target) {
        // Uses the window's decor view as the root, so the whole activity layout is searched.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public HomePersonalVideoActivity_ViewBinding(HomePersonalVideoActivity target, View source) {
        this.target = target;

        target.rvvideo = Utils.findRequiredViewAsType(source, R.id.rv_video, "field 'rvvideo'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HomePersonalVideoActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvvideo = null;
    }
}
