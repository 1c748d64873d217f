/*
 * Binds HomeGymnasiumFragment's grid, area label and search box from the given root view and
 * routes clicks on the area row and the search icon to its onViewClicked. unbind clears those
 * fields and listeners and may run only once.
 */
package com.quavitix.jubajia.ui.home;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavitix.jubajia.R;

public class HomeGymnasiumFragment_ViewBinding implements Unbinder {
    private HomeGymnasiumFragment target;
    private View                  llChooseAreaView;
    private View ivSearchView;

    @UiThread
    public HomeGymnasiumFragment_ViewBinding(final HomeGymnasiumFragment target, View source) {
        this.target = target;
        target.baseRecyclerView = Utils.findRequiredViewAsType(source, R.id.base_recycler_view, "field 'baseRecyclerView'", RecyclerView.class);
        target.tvChooseArea = Utils.findRequiredViewAsType(source, R.id.tv_choose_area, "field 'tvChooseArea'", TextView.class);
        target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
        llChooseAreaView = Utils.findRequiredView(source, R.id.ll_choose_area, "method 'onViewClicked'");
        // The debounced listener lets a quick repeat tap reach onViewClicked only once.
        llChooseAreaView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        ivSearchView = Utils.findRequiredView(source, R.id.iv_search, "method 'onViewClicked'");
        ivSearchView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        HomeGymnasiumFragment target = this.target;
        // target is nulled right after this check, so a second unbind throws.
        if (target == null) { throw new IllegalStateException("Bindings already cleared."); }
        this.target = null;

        target.baseRecyclerView = null;
        target.tvChooseArea = null;
        target.etSearch = null;

        // Removing the listeners drops their reference to the fragment held through target.
        llChooseAreaView.setOnClickListener(null);
        llChooseAreaView = null;
        ivSearchView.setOnClickListener(null);
        ivSearchView = null;
    }
}
