/*
 * Finds the RecyclerView under a root view and stores it in HomeAttentionFragment's
 * baseRecyclerView field; unbind() clears that field and works only once.
 */
package com.quavitix.jubajia.ui.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quavitix.jubajia.R;

public class HomeAttentionFragment_ViewBinding implements Unbinder {
  private HomeAttentionFragment target;

  public HomeAttentionFragment_ViewBinding(HomeAttentionFragment target, View source) {
    this.target = target;

    // Throws if the layout has no view with this id, or if that view is not a RecyclerView.
    target.baseRecyclerView = Utils.findRequiredViewAsType(source, R.id.base_recycler_view, "field 'baseRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    HomeAttentionFragment target = this.target;
    // The target is cleared right after this check, so a second call to unbind() throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.baseRecyclerView = null;
  }
}
