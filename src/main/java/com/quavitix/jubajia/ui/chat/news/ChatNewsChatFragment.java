/*
 * Shows the Rong IM conversation list and keeps its cached names and avatars current. The layout
 * and data hooks are empty, so onResume does all the work. It sets the display rules on the
 * embedded ConversationListFragment. It then asks RongIMClient for the conversations and passes
 * each target id to getListUserInfo. getListUserInfo posts that id through the inherited request
 * helper and writes the returned nickname and avatar into RongIM's user info cache.
 */
package com.quavitix.jubajia.ui.chat.news;

import android.net.Uri;
import android.view.View;

import com.quavitix.jubajia.R;
import com.quavitix.jubajia.application.BaseApplication;
import com.quavitix.jubajia.bean.RongUserInfo;
import com.quavitix.jubajia.constant.OnDZHttpListener;
import com.quavitix.jubajia.ui.base.BaseFragment;
import com.google.gson.JsonObject;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.List;

public class ChatNewsChatFragment extends BaseFragment {
    @Override
    protected Object getContentLayout() {
        return R.layout.fragment_chat_news_chat;
    }

    @Override
    protected void initView(View view) {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before the early returns, so it happens on every resume even when the rest is
        // skipped.
        BaseApplication.setRongType(2);
        // Setup only runs when this fragment is nested inside a parent fragment.
        if (getParentFragment() == null) {
            return;
        }
        // When BaseApplication.isOnline() is false, the list keeps whatever rules and cache it
        // already had.
        if (!BaseApplication.isOnline()) {
            return;
        }

            try {
                // The list is looked up by R.id.conversationlist in the child fragment manager,
                // not in the activity's manager.
                ConversationListFragment fragment = (ConversationListFragment)getChildFragmentManager().findFragmentById(R.id.conversationlist);
                Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
                        .appendPath("conversationlist")
                        .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")//设置私聊会话非聚合显示
                        .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")//设置群组会话非聚合显示
                        .appendQueryParameter(Conversation.ConversationType.PUBLIC_SERVICE.getName(), "false")//设置公共服务号会话非聚合显示
                        .appendQueryParameter(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName(), "false")//设置订阅号会话非聚合显示
                        .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "true")//设置系统会话聚合显示
                        .build();
                //设置 ImList 的显示规则
                fragment.setUri(uri);

                // The result arrives in a callback, and each conversation then triggers its own
                // server request, so 10 conversations make 10 requests.
                RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
                    @Override
                    public void onSuccess(List<Conversation> conversations) {
                        if(conversations != null && conversations.size() > 0 ) {
                            for(Conversation conversation : conversations) {
                                getListUserInfo(conversation.getTargetId());
                            }
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });
            } catch (Exception e) {
                // Any exception thrown in the block above is printed and swallowed, so onResume
                // still completes.
                e.printStackTrace();
            }
        }


    /**
     * The Rong target id is sent as the only request parameter, under the key ry_user_id.
     */
    private void getListUserInfo(String ry_user_id) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("ry_user_id",ry_user_id);
        request("user_centre/getUserInfo", params, new OnDZHttpListener() {
            @Override
            public void onSucceed(JsonObject rootObj) {
                LogI("onSucceed:" + rootObj);
                // Only the data member of the response is parsed into RongUserInfo.
                RongUserInfo rongUserInfo = mGson.fromJson(rootObj.get("data"), RongUserInfo.class);
                // No user in the answer leaves the cache as it is; a user without an avatar has none.
                if (rongUserInfo == null) {
                    return;
                }
                UserInfo userInfo = new UserInfo(rongUserInfo.getRy_id(), rongUserInfo.getNickname(),
                        rongUserInfo.getHead_image() == null ? null : Uri.parse(rongUserInfo.getHead_image()));
                RongIM.getInstance().refreshUserInfoCache(userInfo); // -->刷新缓存
            }

            @Override
            public void onFailed(JsonObject rootObj) {
            }
        });
    }
}
