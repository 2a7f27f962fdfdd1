package com.mivorio.dev888258.app1051148;

import android.database.Cursor;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;

/**
 * Fills one cell of a list screen from the row the cursor stands on
 */
public interface ItemBindingUtils {
    void bindItem(final View itemView, final Cursor cursor, final ImageLoader imageLoader);
}
