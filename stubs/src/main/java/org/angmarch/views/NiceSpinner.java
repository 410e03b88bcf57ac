// Stand-in for NiceSpinner (org.angmarch.views, com.github.arcadefire:nice-spinner), in the keyed fork this app uses:
// shows the selected entry's name and drops down the entries on a click.
package org.angmarch.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Map;

public class NiceSpinner extends TextView {
    private final NiceSpinnerBaseAdapter adapter;
    private final ListView listView;
    private final PopupWindow popupWindow;
    private AdapterView.OnItemSelectedListener onItemSelectedListener;
    private int selectedIndex = -1;

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new NiceSpinnerBaseAdapter(context);
        listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismissDropDown();
                setSelectedIndex(position);
            }
        });
        popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    dismissDropDown();
                } else if (adapter.getCount() > 0) {
                    popupWindow.setWidth(getWidth());
                    popupWindow.showAsDropDown(NiceSpinner.this);
                }
            }
        });
    }

    public NiceSpinnerBaseAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    /** Replaces the entries with the map's (key, name) pairs, in its order, and selects the first. */
    public void attachDataSource(Map<String, String> entries) {
        adapter.keys.clear();
        adapter.names.clear();
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            adapter.keys.add(entry.getKey());
            adapter.names.add(entry.getValue());
        }
        adapter.notifyDataSetChanged();
        selectedIndex = adapter.getCount() > 0 ? 0 : -1;
        updateText();
    }

    public void addItem(String key, String name) {
        adapter.keys.add(key);
        adapter.names.add(name);
        adapter.notifyDataSetChanged();
        if (selectedIndex < 0) {
            selectedIndex = 0;
            updateText();
        }
    }

    public void removeItem(String key) {
        int index = adapter.indexOfKey(key);
        if (index < 0) {
            return;
        }
        adapter.keys.remove(index);
        adapter.names.remove(index);
        adapter.notifyDataSetChanged();
        if (index < selectedIndex || selectedIndex >= adapter.getCount()) {
            selectedIndex--;
        }
        updateText();
    }

    /** Shows the entry and tells the listener, as a pick from the list does. */
    public void setSelectedIndex(int position) {
        selectedIndex = position;
        updateText();
        if (onItemSelectedListener != null) {
            // The parent argument is always null in this stub, even for a pick from the list,
            // while NiceSpinner passes the drop-down list the entry was picked from.
            onItemSelectedListener.onItemSelected(null, this, position, position);
        }
    }

    public void dismissDropDown() {
        popupWindow.dismiss();
    }

    private void updateText() {
        setText(selectedIndex >= 0 ? adapter.getItem(selectedIndex) : "");
    }
}
