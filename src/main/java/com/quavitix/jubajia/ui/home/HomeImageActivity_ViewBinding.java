/*
 * Binds HomeImageActivity's six view fields and sends clicks on the head image, follow label and
 * share row to its onViewClicked. unbind clears the fields and listeners and may run only once.
 */
package com.quavitix.jubajia.ui.home;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavitix.jubajia.R;

public class HomeImageActivity_ViewBinding implements Unbinder {
    private HomeImageActivity target;
    private View              ivHeadImgView;
    private View              tvAttentionView;
    private View              llShareNowView;

    @UiThread
    public HomeImageActivity_ViewBinding(HomeImageActivity target) {
        // With no root given, the window's decor view is searched.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public HomeImageActivity_ViewBinding(final HomeImageActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is absent or the view has another type; the
        // quoted text names the field in that message.
        target.ivBackground = Utils.findRequiredViewAsType(source, R.id.iv_background, "field 'ivBackground'", ImageView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        // Views that are both field and click target are found once, then cast, so the field and
        // the listener use the same view.
        view = Utils.findRequiredView(source, R.id.iv_head_img, "field 'ivHeadImg' and method 'onViewClicked'");
        // castView throws if the found view is not an ImageView.
        target.ivHeadImg = Utils.castView(view, R.id.iv_head_img, "field 'ivHeadImg'", ImageView.class);
        // Kept so unbind can remove this listener after the field is cleared.
        ivHeadImgView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
        // The follow label follows the same find, cast, keep and listen steps as the head image.
        view = Utils.findRequiredView(source, R.id.tv_attention, "field 'tvAttention' and method 'onViewClicked'");
        target.tvAttention = Utils.castView(view, R.id.tv_attention, "field 'tvAttention'", TextView.class);
        tvAttentionView = view;
        // Debounced so a quick repeat tap sends only one follow request.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The share row is bound as a LinearLayout; the activity also uses it as the parent for
        // inflating its reward popup.
        view = Utils.findRequiredView(source, R.id.ll_share_now, "field 'llShareNow' and method 'onViewClicked'");
        target.llShareNow = Utils.castView(view, R.id.ll_share_now, "field 'llShareNow'", LinearLayout.class);
        llShareNowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        HomeImageActivity target = this.target;
        // target is nulled right after this check, so a second unbind throws.
        if (target == null) { throw new IllegalStateException("Bindings already cleared."); }
        this.target = null;

        target.ivBackground = null;
        target.tvTitle = null;
        target.ivHeadImg = null;
        target.tvUserName = null;
        target.tvAttention = null;
        target.llShareNow = null;

        // The listeners are removed so these views no longer reach the activity through target.
        ivHeadImgView.setOnClickListener(null);
        ivHeadImgView = null;
        tvAttentionView.setOnClickListener(null);
        tvAttentionView = null;
        llShareNowView.setOnClickListener(null);
        llShareNowView = null;
    }
}
