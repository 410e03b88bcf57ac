/*
 * Maps integer view types to view delegates. addDelegate gives out types 1, 2, 3 and so on in call
 * order; getItemViewType and getDelegate scan delegates in ascending type order, which is also the
 * order they were added, and return the first one whose isForViewType accepts the position.
 * createViewHolder and bindViewHolder look the delegate up by type and throw NullPointerException
 * when none is registered for it.
 */
package com.galratra.adapter.delegate;

import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class DelegateManager<T> {

    private SparseArray<ViewDelegate<T>> delegates = new SparseArray<>();

    private List<Integer> viewTypes = new ArrayList<>();

    /**
     * Starts at 0 and is incremented before use, so the first type handed out is 1.
     */
    private int viewTypeCounter = 0;

    public DelegateViewHolder createViewHolder(ViewGroup parent, int viewType) {
        ViewDelegate<T> delegate = delegates.get(viewType);
        if (delegate == null) {
            throw new NullPointerException("No AdapterDelegate added for ViewType " + viewType);
        }

        return delegate.createViewHolder(parent);
    }

    public void bindViewHolder(T items, DelegateViewHolder viewHolder, int position) {
        // The type stored on the holder is used, so binding goes to the delegate that created that
        // holder.
        ViewDelegate<T> delegate = delegates.get(viewHolder.getItemViewType());
        if (delegate == null) {
            throw new NullPointerException("No AdapterDelegate added for ViewType " + viewHolder.getItemViewType());
        }

        delegate.bindViewHolder(items, position, viewHolder);
    }

    private int nextViewType() {
        viewTypeCounter++;
        return viewTypeCounter;
    }

    public void addDelegate(ViewDelegate<T> delegate) {
        // append fits here because every new key is larger than all existing keys.
        delegates.append(nextViewType(), delegate);
    }


    public int getItemViewType(T items, int position) {
        // SparseArray iterates keys in ascending order, so earlier-added delegates win when more
        // than one matches.
        for (int i = 0; i < delegates.size(); i++) {
            ViewDelegate<T> delegate = delegates.valueAt(i);
            if (delegate.isForViewType(items, position)) {
                return delegates.keyAt(i);
            }
        }
        throw new NullPointerException("RecyclerViewHolderDelegateManager getItemViewType failed");
    }

    public ViewDelegate<T> getDelegate(T items, int position) {
        for (int i = 0; i < delegates.size(); i++) {
            ViewDelegate<T> delegate = delegates.valueAt(i);
            if (delegate.isForViewType(items, position)) {
                return delegate;
            }
        }
        throw new NullPointerException("RecyclerViewHolderDelegateManager getDelegate failed");
    }

}
