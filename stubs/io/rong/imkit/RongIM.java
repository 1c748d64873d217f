/*
 * Stand-in for RongCloud IMKit (a chat cloud, not served), kept in memory over the RongIMClient
 * stand-in: init, connect, listeners, the user-info provider and cache (whose changes redraw the
 * conversation list, as in the chat kit), and conversation removal.
 */
package io.rong.imkit;

import android.content.Context;
import android.text.TextUtils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RongIM {
    private static final RongIM INSTANCE = new RongIM();
    private static UserInfoProvider sUserInfoProvider;
    private final Map<String, UserInfo> userInfoCache = new HashMap<>();
    private final List<Runnable> userInfoWatchers = new ArrayList<>();
    private Context context;
    private boolean newComingMessageIcon;
    private boolean unreadMessageIcon;

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        INSTANCE.context = context.getApplicationContext();
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        if (INSTANCE.context == null) {
            throw new IllegalStateException("RongIM.init was not called");
        }
        RongIMClient.getInstance().connect(token, callback);
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.getInstance().setOnReceiveMessageListener(listener);
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        sUserInfoProvider = provider;
    }

    public void enableNewComingMessageIcon(boolean enable) {
        newComingMessageIcon = enable;
    }

    public void enableUnreadMessageIcon(boolean enable) {
        unreadMessageIcon = enable;
    }

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return RongIMClient.getInstance().getCurrentConnectionStatus();
    }

    public void removeConversation(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().removeConversation(type, targetId, callback);
    }

    /** Caches the user; when that changes a name, the views that show users redraw. */
    public void refreshUserInfoCache(UserInfo userInfo) {
        UserInfo old = userInfoCache.put(userInfo.getUserId(), userInfo);
        if (old == null || !TextUtils.equals(old.getName(), userInfo.getName())) {
            for (Runnable watcher : new ArrayList<>(userInfoWatchers)) {
                watcher.run();
            }
        }
    }

    public void addUserInfoWatcher(Runnable watcher) {
        userInfoWatchers.add(watcher);
    }

    public void removeUserInfoWatcher(Runnable watcher) {
        userInfoWatchers.remove(watcher);
    }

    /**
     * The cached user, or what the provider answers for an id that is not cached yet.
     */
    public UserInfo getUserInfo(String userId) {
        UserInfo userInfo = userInfoCache.get(userId);
        if (userInfo == null && sUserInfoProvider != null) {
            userInfo = sUserInfoProvider.getUserInfo(userId);
            if (userInfo != null) {
                refreshUserInfoCache(userInfo);
            }
        }
        return userInfo;
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }
}
