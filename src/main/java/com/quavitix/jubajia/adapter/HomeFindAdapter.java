/*
 * Binds each feed post to an item_home_find row. Images load through Glide, and texts and the like
 * count are set on the holder. The like box and the head image are registered as child clicks, so
 * the owning screen's child-click listener receives those taps.
 */
package com.quavitix.jubajia.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quavitix.jubajia.R;
import com.quavitix.jubajia.bean.HomeFindBean;

import java.util.List;

/**
 * Feed cell: cover, content, the poster's head image and name, and the like count and state.
 */
public class HomeFindAdapter extends BaseQuickAdapter<HomeFindBean, BaseViewHolder> {

    public HomeFindAdapter(@Nullable List<HomeFindBean> data) {
        super(R.layout.item_home_find, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeFindBean item) {
        Glide.with(mContext).load(item.getImg()).into((ImageView) helper.getView(R.id.iv_cover));
        Glide.with(mContext).load(item.getHead_image()).into((ImageView) helper.getView(R.id.iv_head_img));
        // The count goes through String.valueOf because an int passed straight to setText would be
        // read as a string resource id.
        helper.setText(R.id.tv_content, item.getContent())
                .setText(R.id.tv_user_name, item.getNickname())
                .setText(R.id.tv_likes, String.valueOf(item.getThumbs_up()))
                .addOnClickListener(R.id.ll_like)
                .addOnClickListener(R.id.iv_head_img);
        // The icon's selected state mirrors is_thumbs_up. After a like changes the bean, the row
        // has to be rebound to show it.
        helper.getView(R.id.iv_like).setSelected(item.isIs_thumbs_up());
    }
}
