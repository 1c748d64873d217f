package com.quavitix.jubajia.ui.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The view holder type of BaseRecAdapter.
 */
public class BaseRecViewHolder extends RecyclerView.ViewHolder {
    public BaseRecViewHolder(View itemView) {
        super(itemView);
    }
}
