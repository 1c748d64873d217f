/*
 * Butter Knife binding that finds the title-bar button and the player in ReleaseVideoActivity's
 * layout, assigns them to the activity and sends button clicks to onViewClicked. unbind clears
 * them and throws if it is called twice.
 */
package com.quavitix.jubajia.ui.release;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.jzvd.JzvdStd;

import com.quavitix.jubajia.R;

public class ReleaseVideoActivity_ViewBinding implements Unbinder {
  private ReleaseVideoActivity target;

  private View barMenuRight2View;

  @UiThread
  public ReleaseVideoActivity_ViewBinding(ReleaseVideoActivity target) {
    // Searches for the views from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReleaseVideoActivity_ViewBinding(final ReleaseVideoActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.bar_menu_right_2, "field 'barMenuRight2' and method 'onViewClicked'");
    target.barMenuRight2 = Utils.castView(view, R.id.bar_menu_right_2, "field 'barMenuRight2'", TextView.class);
    barMenuRight2View = view;
    // The debouncing listener drops rapid repeated taps before they reach onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    // The player view is required, so a layout without it fails here.
    target.videoPlayer = Utils.findRequiredViewAsType(source, R.id.video_player, "field 'videoPlayer'", JzvdStd.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReleaseVideoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.barMenuRight2 = null;
    target.videoPlayer = null;

    barMenuRight2View.setOnClickListener(null);
    barMenuRight2View = null;
  }
}
