package com.galratra.android.e;

import android.view.View;

/**
 * Interface for view item click event
 */
public interface ItemClickListener {

    void onItemClick(View view, int position);
}
