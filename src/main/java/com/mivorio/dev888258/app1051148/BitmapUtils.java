package com.mivorio.dev888258.app1051148;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Bitmap helpers shared by the screens that show photos
 */
public final class BitmapUtils {

    /**
     * Bitmaps with a side this long or longer are too large to show
     */
    static final int MAX_SIDE = 2048;

    private static ImageLoader.ImageCache imageCache;

    private BitmapUtils() {
    }

    /**
     * Halves the bitmap until both sides are under 2048 px, keeping its ratio
     */
    public static Bitmap scaleDown(final Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        while (width >= MAX_SIDE || height >= MAX_SIDE) {
            width /= 2;
            height /= 2;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(width, 1), Math.max(height, 1), true);
    }

    /**
     * The one in-memory image cache that every image loader of the app shares, an eighth of the
     * memory the app may use
     */
    public static synchronized ImageLoader.ImageCache getImageCache() {
        if (imageCache == null) {
            final LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(final String key, final Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };
            imageCache = new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(final String url) {
                    return bitmaps.get(url);
                }

                @Override
                public void putBitmap(final String url, final Bitmap bitmap) {
                    bitmaps.put(url, bitmap);
                }
            };
        }
        return imageCache;
    }
}
