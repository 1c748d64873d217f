/*
 * Builds and shows a full-width popup that lists the choices in order, one item_choose row per
 * entry, above a cancel row. Tapping a row reports its text and index to the listener and then
 * dismisses the popup. Cancel, a tap outside or Back only dismiss it. Every dismissal, whatever
 * its cause, calls the listener's onDismiss.
 */
package com.quavitix.jubajia.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * A popup of choices with a cancel row; a choice is reported with its index.
 */
public class ChoosePopWindowHelper {

    public static PopupWindow popWindow(Activity activity, int gravity, List<String> chooseList, OnProductPopLinster listener) {
        View contentView = activity.getLayoutInflater().inflate(com.quavitix.jubajia.R.layout.popupwindow_choose, null);
        LinearLayout llChoose = contentView.findViewById(com.quavitix.jubajia.R.id.ll_choose);
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < chooseList.size(); i++) {
            TextView item = (TextView) activity.getLayoutInflater().inflate(com.quavitix.jubajia.R.layout.item_choose, llChoose, false);
            // The loop index is copied to a final local so each row's lambda keeps its own
            // position; the third row reports 2.
            int position = i;
            item.setText(chooseList.get(i));
            item.setOnClickListener(v -> {
                // onSelect runs before dismiss, so the listener gets the choice before its
                // onDismiss.
                listener.onSelect(chooseList.get(position), position);
                popupWindow.dismiss();
            });
            llChoose.addView(item);
        }
        contentView.findViewById(com.quavitix.jubajia.R.id.tv_cancel).setOnClickListener(v -> popupWindow.dismiss());
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // The popup is returned so the caller can dismiss it early; an empty list shows only the
        // cancel row.
        popupWindow.setOnDismissListener(listener::onDismiss);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), gravity, 0, 0);
        return popupWindow;
    }
}
