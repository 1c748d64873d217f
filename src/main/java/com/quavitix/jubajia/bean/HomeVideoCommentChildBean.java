/*
 * A reply row in the comment adapter. TYPE (2) maps to item_comment_reply. When the row is tapped,
 * its id, type and uid become the target passed to the comment listener.
 */
package com.quavitix.jubajia.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A reply to a comment, addressed to a user.
 */
public class HomeVideoCommentChildBean implements MultiItemEntity {
    public static final int TYPE = 2;
    private int id;
    private int type;
    private int uid;
    private String nickname;
    /**
     * Fills the second argument of reply_format, after the replier's nickname.
     */
    private String to_nickname;
    private String content;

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

    public String getTo_nickname() {
        return to_nickname;
    }

    public String getContent() {
        return content;
    }

    @Override
    public int getItemType() {
        return TYPE;
    }
}
