package com.mivorio.dev888258.app1051148;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Waits for one download of a photo page to complete. A wallpaper download is then handed to the
 * page's receiver, which offers the picture to the apps that can set it; a picture saved to the
 * gallery needs nothing more.
 */
public class PhotoWallpaperReceiver extends BroadcastReceiver {

    private final long downloadId;
    private final BroadcastReceiver wallpaperReceiver;

    private PhotoWallpaperReceiver(final long downloadId, final BroadcastReceiver wallpaperReceiver) {
        this.downloadId = downloadId;
        this.wallpaperReceiver = wallpaperReceiver;
    }

    public static void registerDownload(final Activity activity, final long downloadId, final boolean asWallpaper,
                                        final BroadcastReceiver wallpaperReceiver) {
        if (asWallpaper) {
            activity.registerReceiver(new PhotoWallpaperReceiver(downloadId, wallpaperReceiver),
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == downloadId) {
            context.unregisterReceiver(this);
            wallpaperReceiver.onReceive(context, intent);
        }
    }
}
