/*
 * Sets a bitmap as the wallpaper on AsyncTask's background thread and reports the outcome to a
 * callback. Only the first bitmap given to execute is used, and an IOException from
 * WallpaperManager is reported as false.
 */
package com.mivorio.dev888258.app1051148;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Sets a bitmap as the wallpaper off the main thread and reports whether it worked
 */
public class WallpaperSetTask extends AsyncTask<Bitmap, Void, Boolean> {

    public interface Callback {
        void onWallpaperResult(final boolean success);
    }

    private final WallpaperManager wallpaperManager;
    private final Callback callback;

    public WallpaperSetTask(final Activity activity, final Callback callback) {
        this.wallpaperManager = WallpaperManager.getInstance(activity);
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(final Bitmap... bitmaps) {
        try {
            wallpaperManager.setBitmap(bitmaps[0]);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        // onPostExecute runs on the main thread, so the callback may update views.
        callback.onWallpaperResult(success);
    }
}
