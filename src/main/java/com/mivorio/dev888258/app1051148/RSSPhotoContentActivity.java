/*
 * Shows feed items as swipeable full-screen photos: the adapter turns each cursor row into a photo
 * page, and the screen keeps one caption visibility flag that it pushes to pages on menu toggles,
 * page selection and scrolling. Launch extras decide which menu actions remain and the starting
 * caption state. One Volley image loader is created lazily and handed to each page, together with
 * the screen size as the request limit.
 */
package com.mivorio.dev888258.app1051148;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Date;
import java.util.Map;

public class RSSPhotoContentActivity extends RSSContentActivity implements ViewPager.OnPageChangeListener {
    /**
     * Menu actions allowed by the launch extras; without extras both stay false.
     */
    private boolean canDownload = false;
    private boolean canSetWallpaper = false;
    /**
     * captionsEnabled says whether captions may appear at all; captionsVisible is the current
     * toggle state applied to pages.
     */
    private boolean captionsEnabled = true;
    private boolean captionsVisible = true;
    /**
     * Created on the first createAdapter call and reused after that.
     */
    private com.android.volley.toolbox.ImageLoader imageLoader;

    /**
     * Builds one photo page per cursor row and caps image requests at the screen size in pixels,
     * or at 1024 by 1024 when no context is given.
     */
    public final class PhotoPagerAdapter extends CursorFragmentAdapter {
        private com.android.volley.toolbox.ImageLoader imageLoader = null;
        private int maxHeight = 1024;
        private int maxWidth = 1024;

        public PhotoPagerAdapter(Context context, FragmentManager fragmentManager, com.android.volley.toolbox.ImageLoader loader) {
            super(context, fragmentManager);
            this.imageLoader = loader;
            if (context != null) {
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                this.maxWidth = displayMetrics.widthPixels;
                this.maxHeight = displayMetrics.heightPixels;
            }
        }

        /**
         * A missing column makes getColumnIndexOrThrow throw, while a cursor that is not on a
         * valid row yields null instead of a page.
         */
        @Override
        public final Fragment createFragment(Cursor cursor) {
            try {
                String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
                String mediaLink = cursor.getString(cursor.getColumnIndexOrThrow("media_link"));
                // Fall back to the thumbnail when the item has no media link
                if (mediaLink == null || mediaLink.equals("")) {
                    mediaLink = cursor.getString(cursor.getColumnIndexOrThrow("thumb"));
                }
                String summary = cursor.getString(cursor.getColumnIndexOrThrow("summary"));
                if (summary == null) {
                    summary = "";
                }
                // The date stays empty when pubdate is missing or the parse gives null; otherwise
                // it is formatted relative to the current time.
                String formattedDate = "";
                String pubDate = cursor.getString(cursor.getColumnIndexOrThrow("pubdate"));
                if (pubDate != null && !pubDate.equals("")) {
                    Date parsedDate = DateFormatUtils.parseTimestamp(pubDate);
                    Date now = new Date();
                    if (parsedDate != null) {
                        formattedDate = DateFormatUtils.formatRelative(parsedDate, now);
                    }
                }
                // Caption visibility is read at creation, so a page made after a toggle starts in
                // the new state.
                return RSSPhotoContentFragment.newInstance(mediaLink, title, link, summary, formattedDate, RSSPhotoContentActivity.this.openLinkInApp, RSSPhotoContentActivity.this.captionsVisible, this.maxWidth, this.maxHeight, this.imageLoader);
            } catch (CursorIndexOutOfBoundsException e) {
                return null;
            }
        }
    }

    /**
     * Reusing the loader keeps a single request queue and cache however many times an adapter is
     * created.
     */
    @Override
    protected final CursorFragmentAdapter createAdapter() {
        if (this.imageLoader == null) {
            this.imageLoader = new com.android.volley.toolbox.ImageLoader(com.android.volley.toolbox.Volley.newRequestQueue(this), BitmapUtils.getImageCache());
        }
        return new PhotoPagerAdapter(this, getSupportFragmentManager(), this.imageLoader);
    }

    @Override
    protected final ViewPager createPager() {
        // The cast requires the layout's pager to be a VolleyImageViewPager.
        return (VolleyImageViewPager) findViewById(R.id.pager);
    }

    @Override
    protected int getDetailOverridesResId() {
        int detailOverridesResId = super.getDetailOverridesResId();
        // Unpinned detail styles become their pinned counterparts: unpinned with a background
        // image becomes pinned with a background image, and unpinned with no image becomes pinned
        // with no image. Any other style is returned unchanged.
        return detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage ? R.style.DetailOverrides_PinnedWithBackgroundImage : detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage ? R.style.DetailOverrides_PinnedNoImage : detailOverridesResId;
    }

    @Override
    protected final int getOptionsMenuResId() {
        return R.menu.photo_feed_content_options_menu;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return new String[0];
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The margin is applied only when the base class has produced a pager.
        if (this.pager != null) {
            // A 16 dp gap between pages, converted to pixels.
            this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the captions item is handled here; every other item goes to the base class.
        if (menuItem.getItemId() != R.id.captions) {
            return super.onOptionsItemSelected(menuItem);
        }
        // Flips the shared state and updates each tracked page with animation; entries with a null
        // position are skipped.
        this.captionsVisible = !this.captionsVisible;
        for (Map.Entry<Object, Integer> entry : this.pagerAdapter.getFragmentEntries()) {
            Integer position = entry.getValue();
            Object page = entry.getKey();
            if ((page instanceof RSSPhotoContentFragment) && position != null) {
                ((RSSPhotoContentFragment) page).updateCaptions(this.captionsVisible, true);
            }
        }
        return true;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a scroll, the page at position and the one after it are both partly visible. Both
        // get the current caption state without animation.
        RSSPhotoContentFragment fragment = (RSSPhotoContentFragment) this.pagerAdapter.getItem(position);
        if (fragment != null) {
            fragment.updateCaptions(this.captionsVisible, false);
        }
        RSSPhotoContentFragment nextFragment = (RSSPhotoContentFragment) this.pagerAdapter.getItem(position + 1);
        if (nextFragment != null) {
            nextFragment.updateCaptions(this.captionsVisible, false);
        }
    }

    @Override
    public final void onPageSelected(int position) {
        // The newly selected page gets the current caption state without animation.
        RSSPhotoContentFragment fragment = (RSSPhotoContentFragment) this.pagerAdapter.getItem(position);
        if (fragment != null) {
            fragment.updateCaptions(this.captionsVisible, false);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            // Each feature disabled by the launch extras loses its menu item. Saving also needs
            // API level 9, where DownloadManager first appears.
            if (!this.canSetWallpaper) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
            if (!this.canDownload || Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                menu.removeItem(R.id.save_to_gallery);
            }
            // With captions disabled, the toggle disappears and any page the adapter already
            // tracks hides its panel without animation.
            if (!this.captionsEnabled) {
                menu.removeItem(R.id.captions);
                for (Map.Entry<Object, Integer> entry : this.pagerAdapter.getFragmentEntries()) {
                    Integer position = entry.getValue();
                    Object page = entry.getKey();
                    if ((page instanceof RSSPhotoContentFragment) && position != null) {
                        ((RSSPhotoContentFragment) page).updateCaptions(false, false);
                    }
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected final void onExtrasRead(Bundle extras) {
        // Without extras the fields keep their defaults: no wallpaper, no download, captions on.
        if (extras != null) {
            this.canSetWallpaper = extras.getBoolean("PHOTO_WALLPAPER", false);
            this.canDownload = extras.getBoolean("PHOTO_DOWNLOAD", false);
            this.captionsEnabled = extras.getBoolean("PHOTO_TEXT", true);
            // Copied into this screen's flag and the fragment's static field so that pages created
            // afterwards, and the pages that scrolling updates, start with the configured visibility.
            this.captionsVisible = this.captionsEnabled;
            RSSPhotoContentFragment.captionsVisible = this.captionsEnabled;
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_feed_details_main);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "RSS Photo Content";
    }
}
