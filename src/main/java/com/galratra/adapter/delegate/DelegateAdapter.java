/*
 * A RecyclerView adapter that hands every row to a view delegate chosen by a DelegateManager, and
 * adds optional header, footer and empty-state rows around a data list. The constructor registers
 * the empty, header and footer delegates first, so they get view types 1, 2 and 3 and are asked
 * before any delegate added later through addDelegate. For each position the manager finds the
 * first delegate that claims it and records its view type; creating and binding a holder are then
 * routed by that type. A header or footer row is counted only while its container is non-null; the
 * empty row is counted only while the list is empty and the empty container is non-null.
 */
package com.galratra.adapter.delegate;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galratra.android.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class DelegateAdapter<T> extends RecyclerView.Adapter {

    /**
     * A null list from the constructor becomes an empty ArrayList, so size() and get() never run
     * on null; otherwise the caller's list object is held as given.
     */
    protected List<T> items;
    /**
     * Delegates are typed on the whole List<T>, so each one gets the full list plus the raw
     * adapter position, not a single item.
     */
    protected DelegateManager<List<T>> delegates;

    /**
     * Whether each container field is null decides whether its row exists, through getEmptyCount,
     * getHeaderCount and getFooterCount.
     */
    protected ViewGroup emptyContainer;

    protected ViewGroup headerContainer;

    protected ViewGroup footerContainer;

    protected EmptyDelegate<T> emptyDelegate;

    protected HeaderDelegate<T> headerDelegate;

    protected FooterDelegate<T> footerDelegate;

    public DelegateAdapter(List<T> items) {
        this.items = (items == null) ? new ArrayList<T>() : items;

        delegates = new DelegateManager<List<T>>();

        // The order of registration sets priority: the manager scans delegates in the order they
        // were added and picks the first match.
        emptyDelegate = (EmptyDelegate<T>) new EmptyDelegate<>(this);
        delegates.addDelegate(emptyDelegate);

        headerDelegate = (HeaderDelegate<T>) new HeaderDelegate<>(this);
        delegates.addDelegate(headerDelegate);

        footerDelegate = (FooterDelegate<T>) new FooterDelegate<>(this);
        delegates.addDelegate(footerDelegate);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDelegateViewHolder(parent, viewType);
    }

    public DelegateViewHolder createDelegateViewHolder(ViewGroup parent, int viewType) {
        return delegates.createViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from a delegate's createViewHolder, which
        // returns a DelegateViewHolder.
        bindViewHolder((DelegateViewHolder) holder, position);
    }

    public void bindViewHolder(DelegateViewHolder holder, int position) {
        // The position passed on is the adapter position with the header row included, not an
        // index into items.
        delegates.bindViewHolder(items, holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return delegates.getItemViewType(items, position);
    }

    public ViewDelegate<List<T>> getDelegate(int position) {
        return delegates.getDelegate(items, position);
    }

    protected void addDelegate(ViewDelegate<List<T>> delegate) {
        delegates.addDelegate(delegate);
    }

    @Override
    public int getItemCount() {
        // Example: 3 items, header and footer set, no empty row gives 3 + 1 + 1 + 0 = 5 rows.
        return getDataCount() + getHeaderCount() + getFooterCount() + getEmptyCount();
    }

    public int getDataCount() {
        return items.size();
    }

    public T getItem(int position) {
        T t = null;
        // The header row and the footer row have no item, so null is returned for them.
        if (!isHeaderPosition(position) && !isFooterPosition(position)) {
            // The header row shifts data down by one: with a header, adapter position 1 reads
            // items.get(0).
            t = items.get(position - getHeaderCount());
        }
        return t;
    }


    public int getHeaderCount() {
        return (headerContainer == null) ? 0 : 1;
    }

    public int getFooterCount() {
        return (footerContainer == null) ? 0 : 1;
    }

    public int getEmptyCount() {
        // The empty row replaces the data rows only when there are no items; with items present it
        // is never counted.
        return (items.size() == 0 && emptyContainer != null) ? 1 : 0;
    }

    public boolean isHeaderPosition(int position) {
        // A header only ever takes position 0, since getHeaderCount is at most 1.
        return (getHeaderCount() != 0 && position < getHeaderCount());
    }

    public boolean isFooterPosition(int position) {
        // The footer is the last position: with 5 rows and a footer, the check is position > 5 - 1
        // - 1 = 3, so only position 4 matches.
        return (getFooterCount() != 0 && position > getItemCount() - getFooterCount() - 1);
    }

    public void setHeaderContainer(ViewGroup headerContainer) {
        this.headerContainer = headerContainer;
        // A full refresh is needed because adding or removing the header changes the row count and
        // moves every later position.
        notifyDataSetChanged();
    }

    public ViewGroup getEmptyContainer() {
        return emptyContainer;
    }

    public ViewGroup getHeaderContainer() {
        return headerContainer;
    }

    public ViewGroup getFooterContainer() {
        return footerContainer;
    }

    public static class EmptyDelegate<T> extends ViewDelegate<List<T>> {

        public EmptyDelegate(DelegateAdapter adapter) {
            super(adapter);
        }

        @Override
        public boolean isForViewType(List<T> item, int position) {
            // With an empty list, this claims every position that is neither header nor footer.
            return (item.size() == 0 && !adapter.isHeaderPosition(position) && !adapter.isFooterPosition(position));
        }

        @Override
        public DelegateViewHolder createViewHolder(ViewGroup parent) {
            // When no empty container is set, a new vertical LinearLayout that fills the parent is
            // used instead.
            ViewGroup emptyContainer = (adapter.getEmptyContainer() == null) ? new LinearLayout(parent.getContext()) : adapter.getEmptyContainer();
            if (adapter.getEmptyContainer() == null) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                ((LinearLayout) emptyContainer).setOrientation(LinearLayout.VERTICAL);
                emptyContainer.setLayoutParams(layoutParams);
            }
            return new DelegateViewHolder(emptyContainer);
        }

        @Override
        public void bindViewHolder(List<T> data, int position, DelegateViewHolder holder) {
        }
    }

    public static class HeaderDelegate<T> extends ViewDelegate<List<T>> {
        public HeaderDelegate(DelegateAdapter adapter) {
            super(adapter);
        }

        @Override
        public boolean isForViewType(List<T> items, int position) {
            return adapter.isHeaderPosition(position);
        }

        @Override
        public DelegateViewHolder createViewHolder(ViewGroup parent) {
            LogUtil.logDebug("HeaderViewDelegateImpl", "======onCreateViewHolder==========");
            // Reuses the adapter's header container when one is set, otherwise builds a vertical
            // LinearLayout that fills the parent.
            ViewGroup headerContainer = (adapter.getHeaderCount() == 0) ? null : adapter.getHeaderContainer();
            if (adapter.getHeaderCount() == 0) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.MATCH_PARENT);
                headerContainer = new LinearLayout(parent.getContext());
                ((LinearLayout) headerContainer).setOrientation(LinearLayout.VERTICAL);
                headerContainer.setLayoutParams(layoutParams);
            }
            return new DelegateViewHolder(headerContainer);
        }

        @Override
        public void bindViewHolder(List<T> items, int position, DelegateViewHolder holder) {
            // Binding only logs; the header's contents belong to whoever supplied the container.
            LogUtil.logDebug("HeaderViewDelegateImpl", "***********onBindViewHolder***********");
        }
    }

    public static class FooterDelegate<T> extends ViewDelegate<List<T>> {
        public FooterDelegate(DelegateAdapter adapter) {
            super(adapter);
        }

        @Override
        public boolean isForViewType(List<T> items, int position) {
            return adapter.isFooterPosition(position);
        }

        @Override
        public DelegateViewHolder createViewHolder(ViewGroup parent) {
            // Same as the header: reuses the footer container if set, otherwise builds a vertical
            // LinearLayout that fills the parent.
            ViewGroup footerContainer = (adapter.getFooterCount() == 0) ? null : adapter.getFooterContainer();
            if (adapter.getFooterCount() == 0) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.MATCH_PARENT);
                footerContainer = new LinearLayout(parent.getContext());
                ((LinearLayout) footerContainer).setOrientation(LinearLayout.VERTICAL);
                footerContainer.setLayoutParams(layoutParams);
            }
            return new DelegateViewHolder(footerContainer);
        }

        @Override
        public void bindViewHolder(List<T> items, int position, DelegateViewHolder holder) {

        }
    }

}
