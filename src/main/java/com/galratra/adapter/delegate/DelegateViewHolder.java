/*
 * A RecyclerView holder that caches child-view lookups by ID and records which child IDs should
 * report their own clicks, a set that RecyclerClickListener reads on each tap or long press.
 */
package com.galratra.adapter.delegate;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import java.util.HashSet;
import java.util.LinkedHashSet;

public class DelegateViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views;

    private final LinkedHashSet<Integer> childClickIds;

    private final LinkedHashSet<Integer> childLongClickIds;

    public DelegateViewHolder(View itemView) {
        super(itemView);
        views = new SparseArray<>();
        childClickIds = new LinkedHashSet<>();
        childLongClickIds = new LinkedHashSet<>();
    }

    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        // A null result is stored too, but get returns null for it, so a missing ID is searched
        // again on every call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: the caller's target type must match the real view class, or a
        // ClassCastException occurs at the call site.
        return (T) view;
    }

    public DelegateViewHolder addChildClickViewId(int id) {
        // The LinkedHashSet drops duplicates and keeps insertion order, which is the order child
        // hits are tested.
        this.childClickIds.add(id);
        return this;
    }

    public HashSet<Integer> getChildClickViewIds() {
        return childClickIds;
    }
}
