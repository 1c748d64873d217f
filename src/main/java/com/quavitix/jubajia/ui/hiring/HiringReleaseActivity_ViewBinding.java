/*
 * Looks up the action bar title view under a root view and stores it in HiringReleaseActivity's
 * actionBarTitle field; unbind() clears that field and detaches this object from the activity.
 */
package com.quavitix.jubajia.ui.hiring;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quavitix.jubajia.R;

public class HiringReleaseActivity_ViewBinding implements Unbinder {
  private HiringReleaseActivity target;

  /**
   * With no root view given, the activity window's decor view is used, so the lookup covers the
   * whole window.
   */
  public HiringReleaseActivity_ViewBinding(HiringReleaseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HiringReleaseActivity_ViewBinding(HiringReleaseActivity target, View source) {
    this.target = target;

    // Throws if no view has this id, or if the view is not a TextView.
    target.actionBarTitle = Utils.findRequiredViewAsType(source, R.id.action_bar_title, "field 'actionBarTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    HiringReleaseActivity target = this.target;
    // The target is set to null right after this check, so a second unbind() call always fails
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionBarTitle = null;
  }
}
