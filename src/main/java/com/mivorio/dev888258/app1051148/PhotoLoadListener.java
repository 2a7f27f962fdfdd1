package com.mivorio.dev888258.app1051148;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Puts the loaded bitmap into the photo view, or switches the page to its error state.
 */
final class PhotoLoadListener implements com.android.volley.toolbox.h.d {
    final RSSPhotoContentFragment fragment;
    final ImageView imageView;
    final int placeholderResId;

    PhotoLoadListener(RSSPhotoContentFragment fragment, ImageView imageView) {
        this.fragment = fragment;
        this.imageView = imageView;
        this.placeholderResId = 0;
    }

    @Override
    public final void a(com.android.volley.s error) {
        RSSPhotoContentFragment.showError(this.fragment);
    }

    @Override
    public final void a(com.android.volley.toolbox.h.c container, boolean isImmediate) {
        if (container.a != null) {
            Bitmap bitmap = container.a;
            // Very large bitmaps are scaled down before display
            if (bitmap != null && (bitmap.getHeight() >= 2048 || bitmap.getWidth() >= 2048)) {
                bitmap = BitmapUtils.scaleDown(bitmap);
                // The cached original is recycled once the scaled copy exists.
                container.a.recycle();
            }
            this.imageView.setImageBitmap(bitmap);
            RSSPhotoContentFragment.showLoading(this.fragment, false);
        } else if (this.placeholderResId != 0) {
            this.imageView.setImageResource(this.placeholderResId);
        } else if (!isImmediate) {
            RSSPhotoContentFragment.showError(this.fragment);
        }
    }
}
