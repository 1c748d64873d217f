/*
 * A minimal RecyclerView adapter base. onCreateViewHolder records the parent and its context
 * before asking the subclass for a holder. Binding passes the item at each position to onHolder. A
 * null list becomes an empty one, so the count is zero instead of throwing.
 */
package com.quavitix.jubajia.ui.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain RecyclerView adapter over a list: the subclass makes the holder and fills it.
 */
public abstract class BaseRecAdapter<T, K extends BaseRecViewHolder> extends RecyclerView.Adapter<K> {
    /**
     * The caller's list is kept as is, so changes to it show only after a notify call.
     */
    protected List<T> list;
    protected Context context;
    private ViewGroup parent;

    public BaseRecAdapter(List<T> list) {
        this.list = list == null ? new ArrayList<>() : list;
    }

    public abstract void onHolder(K holder, T bean, int position);

    public abstract K onCreateHolder();

    /**
     * Works only from onCreateHolder onward, because context and parent are set in
     * onCreateViewHolder. Passing false for attachToRoot applies the parent's layout params
     * without adding the view to it.
     */
    protected View getViewByRes(int res) {
        return LayoutInflater.from(context).inflate(res, parent, false);
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        this.parent = parent;
        context = parent.getContext();
        return onCreateHolder();
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        onHolder(holder, list.get(position), position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
