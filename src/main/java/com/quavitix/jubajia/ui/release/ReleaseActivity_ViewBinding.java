/*
 * Butter Knife binding that finds the send button and the grid in ReleaseActivity's layout, stores
 * them in the activity's fields and routes button clicks to onViewClicked. unbind clears the
 * fields and the listener and can run only once.
 */
package com.quavitix.jubajia.ui.release;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavitix.jubajia.R;

public class ReleaseActivity_ViewBinding implements Unbinder {
  private ReleaseActivity target;

  private View barMenuRight2View;

  @UiThread
  public ReleaseActivity_ViewBinding(ReleaseActivity target) {
    // Uses the window's decor view as the root to search for the views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReleaseActivity_ViewBinding(final ReleaseActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.bar_menu_right_2, "field 'barMenuRight2' and method 'onViewClicked'");
    target.barMenuRight2 = Utils.castView(view, R.id.bar_menu_right_2, "field 'barMenuRight2'", TextView.class);
    barMenuRight2View = view;
    // The debouncing listener drops repeated taps that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.baseRecyclerView = Utils.findRequiredViewAsType(source, R.id.base_recycler_view, "field 'baseRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReleaseActivity target = this.target;
    // A second unbind throws, because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.barMenuRight2 = null;
    target.baseRecyclerView = null;

    barMenuRight2View.setOnClickListener(null);
    barMenuRight2View = null;
  }
}
