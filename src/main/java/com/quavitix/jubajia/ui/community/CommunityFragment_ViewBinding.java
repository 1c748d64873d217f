/*
 * Assigns CommunityFragment's TabLayout and ViewPager fields from the inflated view, and clears
 * them when unbind is called.
 */
package com.quavitix.jubajia.ui.community;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quavitix.jubajia.R;

public class CommunityFragment_ViewBinding implements Unbinder {
  private CommunityFragment target;

  public CommunityFragment_ViewBinding(CommunityFragment target, View source) {
    this.target = target;

    // Throws if R.id.action_bar_title is missing or is not a TabLayout, and the quoted field name
    // is used in the error.
    target.actionBarTitle = Utils.findRequiredViewAsType(source, R.id.action_bar_title, "field 'actionBarTitle'", TabLayout.class);
    target.vpHome = Utils.findRequiredViewAsType(source, R.id.vp_home, "field 'vpHome'", ViewPager.class);
  }

  @Override
  public void unbind() {
    CommunityFragment target = this.target;
    // Unbinding twice throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionBarTitle = null;
    target.vpHome = null;
  }
}
