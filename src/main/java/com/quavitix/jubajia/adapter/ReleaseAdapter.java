/*
 * Draws each release cell from its path: a null path shows the add icon, and any other path loads
 * as a local file through Glide.
 */
package com.quavitix.jubajia.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quavitix.jubajia.R;
import com.quavitix.jubajia.bean.ReleaseBean;

import java.io.File;
import java.util.List;

/**
 * The release grid: picked media with a delete button, or the add cell when there is no path.
 */
public class ReleaseAdapter extends BaseQuickAdapter<ReleaseBean, BaseViewHolder> {

    public ReleaseAdapter(@Nullable List<ReleaseBean> data) {
        super(R.layout.item_release, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ReleaseBean item) {
        ImageView ivRelease = helper.getView(R.id.iv_release);
        // The null path, not the type, is what marks the add cell.
        if (item.getPath() == null) {
            ivRelease.setImageResource(R.drawable.ic_add);
        } else {
            Glide.with(mContext).load(new File(item.getPath())).into(ivRelease);
        }
        // In this library, setGone(id, true) leaves the view visible, so the delete button appears
        // only on cells that have a path. Taps on both the image and the delete button go to the
        // screen's child-click listener.
        helper.setGone(R.id.iv_delete, item.getPath() != null)
                .addOnClickListener(R.id.iv_release)
                .addOnClickListener(R.id.iv_delete);
    }
}
