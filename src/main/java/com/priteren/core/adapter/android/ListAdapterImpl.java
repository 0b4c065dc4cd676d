/*
 * Binds each row by getting its ViewHolder, which reuses a recycled row or inflates layoutId, and
 * then hands the holder and the item to convert.
 */
package com.priteren.core.adapter.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** A ListAdapter whose rows inflate one layout and are filled by convert. */
public abstract class ListAdapterImpl<T> extends ListAdapter<T, ViewHolder> {
    private final Context context;
    private final int layoutId;

    public ListAdapterImpl(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId);
        // A recycled row still shows another item, so convert has to set every view it uses;
        // checked is true only at getCheckedPosition, and never while that is -1.
        convert(holder, getItem(position), position == getCheckedPosition());
        return holder.getConvertView();
    }

    protected abstract void convert(ViewHolder holder, T item, boolean checked);
}
