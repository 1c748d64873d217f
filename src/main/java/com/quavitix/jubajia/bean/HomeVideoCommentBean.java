/*
 * A top-level row in the comment adapter. getItemType returns TYPE (1), which
 * HomeVideoCommentAdapter maps to item_comment. getLevel returns 0, placing the comment at the top
 * of the expandable tree whose children are its replies.
 */
package com.quavitix.jubajia.bean;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A comment on a video; its replies are the child list, shown beneath it when expanded.
 */
public class HomeVideoCommentBean extends AbstractExpandableItem<HomeVideoCommentChildBean> implements MultiItemEntity {
    public static final int TYPE = 1;
    private int id;
    /**
     * The server's own type value for the comment, separate from the row type TYPE.
     */
    private int type;
    private int uid;
    private String nickname;
    private String content;
    private int thumbs_up;
    private List<HomeVideoCommentChildBean> child;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getContent() {
        return content;
    }

    public int getThumbs_up() {
        return thumbs_up;
    }

    /**
     * Returns a new empty list when the server sent none, so callers can iterate without a null
     * check. Anything added to that list is not kept in the bean.
     */
    public List<HomeVideoCommentChildBean> getChild() {
        return child == null ? new ArrayList<>() : child;
    }

    @Override
    public int getItemType() {
        return TYPE;
    }

    @Override
    public int getLevel() {
        return 0;
    }
}
