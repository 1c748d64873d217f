/*
 * Binds HomePersonalFragment's views and its area-row click. The constructor looks up the three
 * required views by id into the fragment's fields and attaches a debouncing listener that forwards
 * clicks to onViewClicked. unbind nulls those fields, detaches the listener and may run only once.
 */
package com.quavitix.jubajia.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavitix.jubajia.R;

public class HomePersonalFragment_ViewBinding implements Unbinder {
    private HomePersonalFragment target;

    /**
     * Kept so that unbind can detach the click listener.
     */
    private View llChooseAreaView;

    @UiThread
    public HomePersonalFragment_ViewBinding(final HomePersonalFragment target, View source) {
        this.target = target;

        target.tvChooseArea = Utils.findRequiredViewAsType(source, R.id.tv_choose_area, "field 'tvChooseArea'", AppCompatTextView.class);
        target.sortBarTitle = Utils.findRequiredViewAsType(source, R.id.sort_bar_title, "field 'sortBarTitle'", TabLayout.class);
        target.baseRecyclerView = Utils.findRequiredViewAsType(source, R.id.base_recycler_view, "field 'baseRecyclerView'", RecyclerView.class);

        View view;
        view = Utils.findRequiredView(source, R.id.ll_choose_area, "method 'onViewClicked'");
        llChooseAreaView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        HomePersonalFragment target = this.target;
        // A null target marks bindings already cleared, so a second unbind throws instead of
        // repeating.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvChooseArea = null;
        target.sortBarTitle = null;
        target.baseRecyclerView = null;

        // Detaches the listener so the view no longer refers back to the fragment.
        llChooseAreaView.setOnClickListener(null);
        llChooseAreaView = null;
    }
}
