/*
 * Fills a grid cell from the current cursor row: the title text, and a network image whose URL
 * comes from the thumb column, falling back to media_link when thumb is null or empty.
 */
package com.mivorio.dev888258.app1051148;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * Shows the item's title and its thumbnail, or its media link when the feed gave no thumbnail
 */
public class DefaultItemBindingUtils implements ItemBindingUtils {
    @Override
    public void bindItem(final View itemView, final Cursor cursor, final ImageLoader imageLoader) {
        ((TextView) itemView.findViewById(R.id.title)).setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));

        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor's projection lacks
        // the column.
        String imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("thumb"));
        if (imageUrl == null || imageUrl.equals("")) {
            imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("media_link"));
        }
        ((NetworkImageView) itemView.findViewById(R.id.thumbnail)).setImageUrl(imageUrl, imageLoader);
    }
}
