package com.quavitix.jubajia.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * The header row of the comment list.
 */
public class HomeVideoCommentHeaderBean implements MultiItemEntity {
    public static final int TYPE = 0;

    @Override
    public int getItemType() {
        return TYPE;
    }
}
