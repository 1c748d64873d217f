/*
 * Replacement for BaseRecyclerViewAdapterHelper 2.x (not served): an item with sub items that the
 * adapter can show beneath it.
 */
package com.chad.library.adapter.base.entity;

import java.util.List;

public interface IExpandable<T> {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();

    int getLevel();
}
