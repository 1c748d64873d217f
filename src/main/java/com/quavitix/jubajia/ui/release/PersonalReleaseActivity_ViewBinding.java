/*
 * Connects the activity's send button and recycler view to their fields in the given view tree and
 * routes send taps to onViewClicked. unbind releases them and may only run once.
 */
package com.quavitix.jubajia.ui.release;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavitix.jubajia.R;

public class PersonalReleaseActivity_ViewBinding implements Unbinder {
  private PersonalReleaseActivity target;

  private View barMenuRight2View;

  public PersonalReleaseActivity_ViewBinding(PersonalReleaseActivity target) {
    // Uses the window's decor view as the root for the lookups.
    this(target, target.getWindow().getDecorView());
  }

  public PersonalReleaseActivity_ViewBinding(final PersonalReleaseActivity target, View source) {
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
  public void unbind() {
    PersonalReleaseActivity target = this.target;
    // A second call throws because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.barMenuRight2 = null;
    target.baseRecyclerView = null;

    // Removes the click listener so the released view no longer calls into the activity.
    barMenuRight2View.setOnClickListener(null);
    barMenuRight2View = null;
  }
}
