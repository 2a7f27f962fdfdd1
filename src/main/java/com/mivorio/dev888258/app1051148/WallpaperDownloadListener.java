package com.mivorio.dev888258.app1051148;

import android.graphics.Bitmap;

/**
 * Below API 9, hands the fetched bitmap to a wallpaper task. Load errors are ignored.
 */
final class WallpaperDownloadListener implements com.android.volley.toolbox.h.d {
    final RSSPhotoContentFragment fragment;

    WallpaperDownloadListener(RSSPhotoContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void a(com.android.volley.s error) {
    }

    @Override
    public final void a(com.android.volley.toolbox.h.c container, boolean isImmediate) {
        // Skips the immediate empty reply. The task runs only once a bitmap arrives.
        if (!(container == null || container.a == null || this.fragment == null)) {
            new WallpaperSetTask(this.fragment.getActivity(), this.fragment).execute(new Bitmap[]{container.a});
        }
    }
}
