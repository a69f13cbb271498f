/*
 * Extends the adapter view item click callback with an overload that also carries a
 * device-playlist flag.
 */
package com.welravel.skystore.core.controller.listener;

import android.view.View;
import android.widget.AdapterView;

public interface OnMenuItemClickListener extends AdapterView.OnItemClickListener {
    void onItemClick(AdapterView<?> parent, View view, int position, long id, boolean devicePlaylist);
}
