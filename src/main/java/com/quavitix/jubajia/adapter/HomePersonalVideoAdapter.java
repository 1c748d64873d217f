/*
 * Fills item_personal_video rows using only the post's content as the title; list handling and
 * paging come from BaseQuickAdapter.
 */
package com.quavitix.jubajia.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quavitix.jubajia.R;
import com.quavitix.jubajia.bean.HomeFindBean;

import java.util.List;

/**
 * Holds the video pager's pages of videos and their load-more state.
 */
public class HomePersonalVideoAdapter extends BaseQuickAdapter<HomeFindBean, BaseViewHolder> {

    public HomePersonalVideoAdapter(@Nullable List<HomeFindBean> data) {
        super(R.layout.item_personal_video, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeFindBean item) {
        // Only the content is bound; the bean's video, image and like fields are not shown in this
        // row.
        helper.setText(R.id.tv_title, item.getContent());
    }
}
