/*
 * Connects HomeAdvertiseVideoActivity to its layout. It finds six views under a root view, casts
 * them to their field types and stores them in the activity's fields. It also attaches click
 * listeners to the head image, the follow label and the share row, each forwarding to
 * onViewClicked. unbind() reverses all of this and can run only once.
 */
package com.quavitix.jubajia.ui.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.jzvd.JzvdStd;

import com.quavitix.jubajia.R;

public class HomeAdvertiseVideoActivity_ViewBinding implements Unbinder {
  private HomeAdvertiseVideoActivity target;

  /**
   * References to the clickable views, kept so that unbind() can remove their listeners after the
   * activity fields are cleared.
   */
  private View ivHeadImgView;
  private View tvAttentionView;
  private View llShareNowView;

  public HomeAdvertiseVideoActivity_ViewBinding(HomeAdvertiseVideoActivity target) {
    // Uses the activity window's decor view as the root that every view id is searched under.
    this(target, target.getWindow().getDecorView());
  }

  public HomeAdvertiseVideoActivity_ViewBinding(final HomeAdvertiseVideoActivity target,
      View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from the layout. The description names both the field and the
    // method, for the error message.
    view = Utils.findRequiredView(source, R.id.iv_head_img, "field 'ivHeadImg' and method 'onViewClicked'");
    // Throws if the found view is not an ImageView.
    target.ivHeadImg = Utils.castView(view, R.id.iv_head_img, "field 'ivHeadImg'", ImageView.class);
    ivHeadImgView = view;
    // The debouncing listener drops a second click that comes before the first click's frame ends.
    // A quick double tap therefore calls onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // This view has no click handler, so it is only found and cast.
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_attention, "field 'tvAttention' and method 'onViewClicked'");
    target.tvAttention = Utils.castView(view, R.id.tv_attention, "field 'tvAttention'", TextView.class);
    tvAttentionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_share_now, "field 'llShareNow' and method 'onViewClicked'");
    target.llShareNow = Utils.castView(view, R.id.ll_share_now, "field 'llShareNow'", LinearLayout.class);
    llShareNowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.videoPlayer = Utils.findRequiredViewAsType(source, R.id.video_player, "field 'videoPlayer'", JzvdStd.class);
  }

  @Override
  public void unbind() {
    HomeAdvertiseVideoActivity target = this.target;
    // The target is nulled right after this check, so calling unbind() again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivHeadImg = null;
    target.tvUserName = null;
    target.tvAttention = null;
    target.llShareNow = null;
    target.tvContent = null;
    target.videoPlayer = null;

    // Each anonymous listener holds the activity, so removing the listeners stops the views from
    // keeping the activity reachable.
    ivHeadImgView.setOnClickListener(null);
    ivHeadImgView = null;
    tvAttentionView.setOnClickListener(null);
    tvAttentionView = null;
    llShareNowView.setOnClickListener(null);
    llShareNowView = null;
  }
}
