/*
 * Renders one flat list holding three row kinds, chosen by each item's getItemType: the header,
 * top-level comments and their replies. Header and comment rows only register child clicks (close,
 * reply, like), so the owning screen's child-click listener acts on them. A reply row handles its
 * own tap: it opens the comment popup and forwards the typed text to the listener given at
 * construction, addressed to that reply.
 */
package com.quavitix.jubajia.adapter;

import android.app.Activity;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.quavitix.jubajia.R;
import com.quavitix.jubajia.bean.HomeVideoCommentBean;
import com.quavitix.jubajia.bean.HomeVideoCommentChildBean;
import com.quavitix.jubajia.bean.HomeVideoCommentHeaderBean;
import com.quavitix.jubajia.utils.CommentPopupWindowHelper;

import java.util.List;

/**
 * The comment list: a header with a close button, the comments and, beneath each, its replies. A
 * tap on a reply opens the comment popup and answers that reply through the listener.
 */
public class HomeVideoCommentAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * Called with the answer whenever a reply row's popup is submitted. A null listener would fail
     * at that point.
     */
    private final CommentPopupWindowHelper.OnCommentListener listener;

    public HomeVideoCommentAdapter(List<MultiItemEntity> data, CommentPopupWindowHelper.OnCommentListener listener) {
        super(data);
        this.listener = listener;
        // Each TYPE constant (0, 1, 2) is mapped to its own layout. An item whose type is not
        // registered here has no layout to inflate.
        addItemType(HomeVideoCommentHeaderBean.TYPE, R.layout.item_comment_header);
        addItemType(HomeVideoCommentBean.TYPE, R.layout.item_comment);
        addItemType(HomeVideoCommentChildBean.TYPE, R.layout.item_comment_reply);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (item.getItemType()) {
            case HomeVideoCommentHeaderBean.TYPE:
                helper.addOnClickListener(R.id.bar_back);
                break;
            case HomeVideoCommentBean.TYPE:
                HomeVideoCommentBean comment = (HomeVideoCommentBean) item;
                helper.setText(R.id.tv_user_name, comment.getNickname())
                        .setText(R.id.tv_content, comment.getContent())
                        .setText(R.id.tv_likes, String.valueOf(comment.getThumbs_up()))
                        .addOnClickListener(R.id.tv_comments)
                        .addOnClickListener(R.id.ll_awesome);
                break;
            // Every type other than header and comment lands here and is cast to the reply bean. A
            // new row type therefore needs its own case above, or this cast throws.
            default:
                HomeVideoCommentChildBean reply = (HomeVideoCommentChildBean) item;
                // The reply_format string takes three arguments in order: the replier, the user
                // being replied to, then the text.
                helper.setText(R.id.tv_content, mContext.getString(R.string.reply_format,
                        reply.getNickname(), reply.getTo_nickname(), reply.getContent()));
                // The popup's own id, toType and toUid arguments are dropped and the reply's id,
                // type and uid are sent instead. The answer therefore always targets the tapped
                // reply.
                helper.itemView.setOnClickListener(v -> CommentPopupWindowHelper.popWindow((Activity) mContext,
                        (inputStr, id, toType, toUid) -> listener.onComment(inputStr, reply.getId(), reply.getType(), reply.getUid())));
                break;
        }
    }
}
