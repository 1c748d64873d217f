/*
 * Stand-in for RongCloud IMLib (a chat cloud, not served), kept in memory: the connection, its
 * status, the conversations and their messages, and the receive listener. As with the real
 * service, callbacks come later on the main thread. deliver() is the chat cloud's part of
 * bringing a message to this device.
 */
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RongIMClient {
    private static final RongIMClient INSTANCE = new RongIMClient();
    private final Map<String, List<Message>> history = new LinkedHashMap<>();
    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private OnReceiveMessageListener receiveMessageListener;

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    private static void later(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.getName() + "/" + targetId;
    }

    public void connect(String token, ConnectCallback callback) {
        if (TextUtils.isEmpty(token)) {
            status = ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT;
            later(callback::onTokenIncorrect);
            return;
        }
        status = ConnectionStatusListener.ConnectionStatus.CONNECTED;
        // Any non-empty token connects here, and onSuccess gets the token itself, whereas
        // RongCloud passes the id of the user the token belongs to.
        later(() -> callback.onSuccess(token));
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    /**
     * Stores the message in its conversation and hands it to the receive listener; returns what the
     * listener answered (true: consumed).
     */
    public boolean deliver(Message message) {
        String key = key(message.getConversationType(), message.getTargetId());
        if (!conversations.containsKey(key)) {
            conversations.put(key, new Conversation(message.getConversationType(), message.getTargetId()));
            history.put(key, new ArrayList<>());
        }
        history.get(key).add(message);
        return receiveMessageListener != null && receiveMessageListener.onReceived(message, 0);
    }

    public void getConversationList(ResultCallback<List<Conversation>> callback) {
        if (status != ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            later(() -> callback.onError(ErrorCode.IPC_DISCONNECT));
            return;
        }
        List<Conversation> list = new ArrayList<>(conversations.values());
        later(() -> callback.onSuccess(list));
    }

    /**
     * cleanRemote is ignored in this stub: only the messages held in memory are removed. The real
     * client, given true, also clears the server's copy.
     */
    public void cleanHistoryMessages(Conversation.ConversationType type, String targetId, long recordTime, boolean cleanRemote, OperationCallback callback) {
        List<Message> messages = history.get(key(type, targetId));
        if (messages != null) {
            messages.removeIf(message -> message.getSentTime() <= recordTime);
        }
        later(callback::onSuccess);
    }

    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        boolean removed = conversations.remove(key(type, targetId)) != null;
        // Here the conversation's messages are deleted with it, whereas the real
        // removeConversation only takes the conversation off the list and keeps its messages.
        history.remove(key(type, targetId));
        later(() -> callback.onSuccess(removed));
    }

    public enum ErrorCode {
        IPC_DISCONNECT("IPC is not connected");

        private final String message;

        ErrorCode(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED, CONNECTING, DISCONNECTED, TOKEN_INCORRECT
        }
    }

    public static abstract class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }
}
