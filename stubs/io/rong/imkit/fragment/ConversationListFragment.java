/*
 * Stand-in for RongCloud IMKit (a chat cloud, not served): a support Fragment listing the
 * stand-in's conversations; a tap opens the conversation by the rong:// intent that the manifest
 * declares.
 */
package io.rong.imkit.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ConversationListFragment extends Fragment {
    private Uri uri;
    private ListView listView;
    private final List<Conversation> conversations = new ArrayList<>();
    private final Runnable redraw = this::refresh;

    public void setUri(Uri uri) {
        this.uri = uri;
        refresh();
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Conversation conversation = conversations.get(position);
            Uri target = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
                    .appendPath("conversation")
                    .appendPath(conversation.getConversationType().getName())
                    .appendQueryParameter("targetId", conversation.getTargetId())
                    .build();
            startActivity(new Intent(Intent.ACTION_VIEW, target).setPackage(getActivity().getPackageName()));
        });
        RongIM.getInstance().addUserInfoWatcher(redraw);
        refresh();
        return listView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RongIM.getInstance().removeUserInfoWatcher(redraw);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    private void refresh() {
        if (listView == null) {
            return;
        }
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> list) {
                conversations.clear();
                List<String> titles = new ArrayList<>();
                for (Conversation conversation : list) {
                    // Only whether a type's query parameter is present counts here. Its value,
                    // which in IMKit decides whether that type's conversations are aggregated, is
                    // ignored, so nothing is aggregated.
                    if (uri == null || uri.getQueryParameter(conversation.getConversationType().getName()) != null) {
                        conversations.add(conversation);
                        UserInfo userInfo = RongIM.getInstance().getUserInfo(conversation.getTargetId());
                        // Each row is just the user's name, or the target id when no name is
                        // known. The IMKit list also shows portraits, last messages and unread
                        // counts.
                        titles.add(userInfo != null && userInfo.getName() != null ? userInfo.getName() : conversation.getTargetId());
                    }
                }
                listView.setAdapter(new ArrayAdapter<>(listView.getContext(), android.R.layout.simple_list_item_1, titles));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                conversations.clear();
                listView.setAdapter(null);
            }
        });
    }
}
