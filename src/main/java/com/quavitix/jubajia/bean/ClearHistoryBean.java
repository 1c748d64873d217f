/*
 * Holds a chat conversation, identified by its RongIM conversation type and target id, together
 * with a millisecond time value. All three values are set in the constructor and are only read
 * back afterwards.
 */
package com.quavitix.jubajia.bean;

import io.rong.imlib.model.Conversation;

/**
 * A conversation whose history is to be cleared once currentTimeMillis is reached.
 */
public class ClearHistoryBean {
    private Conversation.ConversationType conversationType;
    private String targetId;
    private long currentTimeMillis;

    public ClearHistoryBean(Conversation.ConversationType conversationType, String targetId, long currentTimeMillis) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.currentTimeMillis = currentTimeMillis;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public long getCurrentTimeMillis() {
        return currentTimeMillis;
    }
}
