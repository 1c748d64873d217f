/*
 * Shows a comment box docked at the bottom of the screen and hands the trimmed text to
 * OnCommentListener when Send is pressed. Empty or whitespace-only input is refused with a toast,
 * and the popup stays open.
 */
package com.quavitix.jubajia.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.quavitix.jubajia.R;

/**
 * The comment input popup: the text typed is handed to the listener when sent.
 */
public class CommentPopupWindowHelper {

    public static PopupWindow popWindow(Activity activity, OnCommentListener listener) {
        View contentView = activity.getLayoutInflater().inflate(R.layout.popupwindow_comment, null);
        EditText etComment = contentView.findViewById(R.id.et_comment);
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // On send, the keyboard is hidden and the popup dismissed before the listener is called,
        // so the listener's work starts with the popup gone.
        contentView.findViewById(R.id.tv_send).setOnClickListener(v -> {
            if (TextUtils.isEmpty(etComment.getText().toString().trim())) {
                ToastUtils.showShort(R.string.comment_content_is_null_tip);
                return;
            }
            KeyboardUtils.hideSoftInput(etComment);
            popupWindow.dismiss();
            // The text is read and trimmed again after the check; id, toType and toUid are always
            // passed as 0 from here.
            listener.onComment(etComment.getText().toString().trim(), 0, 0, 0);
        });
        // Focusable lets the EditText take the keyboard, and the empty background drawable lets a
        // tap outside dismiss the popup without sending.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // ADJUST_RESIZE shrinks the window for the soft keyboard so the input row stays visible
        // above it.
        popupWindow.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        return popupWindow;
    }

    public interface OnCommentListener {
        void onComment(String inputStr, int id, int toType, int toUid);
    }
}
