/*
 * Handles the Volley image result for the wallpaper action on older devices and passes the bitmap
 * to a WallpaperSetTask that reports back to the fragment. Errors are ignored, and so are
 * responses without a bitmap, such as the immediate reply for an image that is not yet cached.
 */
package com.mivorio.dev888258.app1051148;

final class WallpaperDownloadListener implements com.android.volley.toolbox.ImageLoader.ImageListener {
    final RSSPhotoContentFragment fragment;

    WallpaperDownloadListener(RSSPhotoContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onErrorResponse(com.android.volley.VolleyError error) {
    }

    @Override
    public final void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer container, boolean isImmediate) {
        if (container != null && container.getBitmap() != null && this.fragment != null) {
            new WallpaperSetTask(this.fragment.getActivity(), this.fragment).execute(container.getBitmap());
        }
    }
}
