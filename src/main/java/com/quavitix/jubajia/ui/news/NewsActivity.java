/*
 * Hosts a chat conversation opened from a URI and titles it after the other party. initView reads
 * targetId from the intent's data URI and asks RongIM for that user's info. showPopupWindow is
 * public so callers outside the class can show a notice in a centred popup. Only the latest popup
 * is kept in the popupWindow field.
 */
package com.quavitix.jubajia.ui.news;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavitix.jubajia.R;
import com.quavitix.jubajia.ui.base.BaseActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

/**
 * The conversation screen that the conversation list opens (rong://.../conversation/...). A
 * private notification that arrives while it is on top is shown in a popup.
 */
public class NewsActivity extends BaseActivity {
    private PopupWindow popupWindow;

    @Override
    protected Object getLayout() {
        return R.layout.activity_news;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        Uri uri = getIntent().getData();
        // The title falls back in order: the user's name, else the raw targetId, else an empty
        // string when the URI or its targetId parameter is missing.
        String targetId = uri == null ? null : uri.getQueryParameter("targetId");
        UserInfo userInfo = targetId == null ? null : RongIM.getInstance().getUserInfo(targetId);
        setTitle(userInfo != null ? userInfo.getName() : (targetId == null ? "" : targetId));
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initPlay() {
    }

    @Override
    protected void initListener() {
    }

    public void showPopupWindow(String extra) {
        // The extra value "apply" is shown as the chat-end-application string; any other value is
        // shown as given.
        View contentView = getLayoutInflater().inflate(R.layout.popupwindow_news, null);
        ((TextView) contentView.findViewById(R.id.tv_news_tip)).setText(
                "apply".equals(extra) ? getString(R.string.receive_chat_end_application) : extra);
        // An older popup that is still showing is dismissed before the field is replaced, so at
        // most one stays on screen.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // A background drawable together with focusable lets a tap outside the popup or Back close
        // it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        contentView.findViewById(R.id.iv_close).setOnClickListener(v -> popupWindow.dismiss());
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
