package com.galratra.adapter.delegate;

import android.view.ViewGroup;

/**
 * ViewDelegate for adapter
 * isForViewType() determines if createViewHolder and bindViewHolder have to be used
 * createViewHolder and bindViewHolder are delegate methods
 */
public abstract class ViewDelegate<T> {

    /**
     * The owning adapter, which delegates use to tell header, footer and empty positions apart.
     */
    protected DelegateAdapter adapter;

    public ViewDelegate(DelegateAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Determines if this delegate handles the item at a particular position.
     */
    public abstract boolean isForViewType(T object, int position);

    /**
     * create a DelegateViewHolder when no ViewHolder of a particular delegate can be recycled
     */
    public abstract DelegateViewHolder createViewHolder(ViewGroup parent);

    /**
     * bind the ViewHolder to the data at a particular position
     */
    public abstract void bindViewHolder(T items, int position, DelegateViewHolder holder);

}
