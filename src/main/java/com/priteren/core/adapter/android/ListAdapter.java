/*
 * Keeps the items in an internal list that only clear, addAll and remove change, and each of them
 * calls notifyDataSetChanged so the attached list view redraws; subclasses supply getView.
 */
package com.priteren.core.adapter.android;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A BaseAdapter over a list of items, with one checked position (-1 = none); VH is the row holder. */
public abstract class ListAdapter<T, VH> extends BaseAdapter {
    private final List<T> items = new ArrayList<>();
    /**
     * This is a position, not an item: list changes leave it as it is, so afterwards it marks
     * whatever item then sits there.
     */
    private int checkedPosition = -1;

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> data) {
        items.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * List.remove(Object) drops only the first item equal to the argument, and does nothing if
     * there is none.
     */
    public void remove(T item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    public int getCheckedPosition() {
        return checkedPosition;
    }

    public void setCheckedPosition(int position) {
        checkedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids are not stable across list changes.
        return position;
    }
}
