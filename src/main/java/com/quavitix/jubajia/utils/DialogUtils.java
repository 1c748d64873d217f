/*
 * Shows a LoadingDialog-styled dialog with the given message and returns it so the caller can
 * dismiss it later.
 */
package com.quavitix.jubajia.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.quavitix.jubajia.R;

/**
 * The loading dialog.
 */
public class DialogUtils {

    public static Dialog showLoadingDialog(Context context, String msg) {
        Dialog dialog = new Dialog(context, R.style.LoadingDialog);
        dialog.setContentView(R.layout.dialog_loading_layout);
        ((TextView) dialog.findViewById(R.id.tv_loading)).setText(msg);
        // Back cancels the dialog, but a tap outside it does not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }
}
