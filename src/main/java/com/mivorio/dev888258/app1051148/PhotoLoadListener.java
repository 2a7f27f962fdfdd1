/*
 * Receives the result of a Volley image request for one photo page and puts the bitmap into its
 * view, switching the owning fragment between its loading, photo and error states through the
 * fragment's static helpers. With no bitmap and no placeholder, only a non-immediate response
 * counts as an error, because Volley first answers immediately with an empty container when the
 * image is not yet cached.
 */
package com.mivorio.dev888258.app1051148;

import android.graphics.Bitmap;
import android.widget.ImageView;

final class PhotoLoadListener implements com.android.volley.toolbox.ImageLoader.ImageListener {
    final RSSPhotoContentFragment fragment;
    final ImageView imageView;
    final int placeholderResId;

    PhotoLoadListener(RSSPhotoContentFragment fragment, ImageView imageView) {
        this.fragment = fragment;
        this.imageView = imageView;
        this.placeholderResId = 0;
    }

    @Override
    public final void onErrorResponse(com.android.volley.VolleyError error) {
        RSSPhotoContentFragment.showError(this.fragment);
    }

    @Override
    public final void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer container, boolean isImmediate) {
        if (container.getBitmap() != null) {
            Bitmap bitmap = container.getBitmap();
            // Very large bitmaps are scaled down before display
            if (bitmap.getHeight() >= BitmapUtils.MAX_SIDE || bitmap.getWidth() >= BitmapUtils.MAX_SIDE) {
                bitmap = BitmapUtils.scaleDown(bitmap);
            }
            this.imageView.setImageBitmap(bitmap);
            // Hides the spinner and the error image and shows the photo view.
            RSSPhotoContentFragment.showLoading(this.fragment, false);
        } else if (this.placeholderResId != 0) {
            this.imageView.setImageResource(this.placeholderResId);
        } else if (!isImmediate) {
            RSSPhotoContentFragment.showError(this.fragment);
        }
    }
}
