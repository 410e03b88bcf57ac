// Stand-in for NiceSpinner (org.angmarch.views, com.github.arcadefire:nice-spinner), in the keyed fork this app uses
// (key/name entries, each row with a close button); not on Maven Central.
package org.angmarch.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NiceSpinnerBaseAdapter extends BaseAdapter {
    public interface OnItemCloseListener<T> {
        void onItemClose(ViewGroup parent, View view, int position, T key);
    }

    private final Context context;
    final List<String> keys = new ArrayList<>();
    final List<String> names = new ArrayList<>();
    private OnItemCloseListener<String> closeListener;

    NiceSpinnerBaseAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemCloseListener(OnItemCloseListener<String> listener) {
        closeListener = listener;
    }

    public String getItemKey(int position) {
        return keys.get(position);
    }

    /** The position of the entry with this key, or -1. */
    public int indexOfKey(String key) {
        return keys.indexOf(key);
    }

    @Override
    public int getCount() {
        return keys.size();
    }

    @Override
    public String getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A new row is built on every call and convertView is ignored, unlike the library's
        // adapter, which reuses the recycled row it is handed.
        final LinearLayout row = new LinearLayout(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        TextView name = new TextView(context);
        name.setText(names.get(position));
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView close = new TextView(context);
        close.setText("\u2715");
        close.setGravity(Gravity.CENTER);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onItemClose(parent, row, position, keys.get(position));
                }
            }
        });
        row.addView(close);
        return row;
    }
}
