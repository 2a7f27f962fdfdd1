/*
 * Checks RSSPhotoContentActivity, the swipeable photo pager: loading each page's photo, the error
 * view for a photo that fails, the caption panel and its menu toggle, sharing, saving to the
 * gallery and setting a wallpaper through DownloadManager with the storage permission flow, and
 * scaling down an oversized bitmap without touching the cached one. Each pager test seeds a
 * channel and three items through the content resolver, opens the pager with the extras a feed
 * screen sends and waits for the first photo. Downloads are inspected and completed through
 * Robolectric's DownloadManager shadow, and started activities through the activity shadow.
 */
package com.mivorio.dev888258.app1051148;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class PhotoPagerTest {
    private static final String STUB = "http://127.0.0.1:18806/";
    @ClassRule
    public static final TestRule STUB_FEEDS = AppDriver.stubFeedServer();

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Opens the photo pager as a feed screen does, on a channel of three photos, the last missing
     */
    private static RSSPhotoContentActivity open(final boolean photoText) throws Exception {
        final ContentValues channel = new ContentValues();
        channel.put("link", STUB + "rss99806.xml");
        final long channelId = ContentUris.parseId(app().getContentResolver().insert(FeedContract.ChannelsTable.CONTENT_URI, channel));
        // Each row holds a title, an image path under the stub and a pubdate a day apart; the
        // tests expect pages 0, 1 and 2 in this listed order.
        final String[][] photos = {{"Alpine ridge", "img/rss99806-1.png", "2026-11-30 10:00:00"},
            {"Snowy peak", "img/rss99806-2.png", "2026-11-29 10:00:00"}, {"Lost", "img/missing.png", "2026-11-28 10:00:00"}};
        for (final String[] photo : photos) {
            final ContentValues item = new ContentValues();
            item.put("channel_id", channelId);
            item.put("title", photo[0]);
            item.put("summary", "About " + photo[0]);
            // Spaces become hyphens, so Snowy peak links to Snowy-peak.html, which the share test
            // checks.
            item.put("link", STUB + photo[0].replace(' ', '-') + ".html");
            item.put("media_link", STUB + photo[1]);
            item.put("pubdate", photo[2]);
            app().getContentResolver().insert(FeedContract.ItemsTable.CONTENT_URI, item);
        }
        // These extras match those FeedScreenTest checks on the intent a feed screen sends;
        // PHOTO_TEXT decides whether the caption panel and its toggle exist.
        final Intent intent = new Intent(app(), RSSPhotoContentActivity.class)
                .putExtra("POSITION", 0).putExtra("CHANNELID", channelId).putExtra("FEED_LIST_ACTIVITY_TITLE", "Mountains")
                .putExtra("ThemeResourceId", R.style.ActivityTheme_Rss99806).putExtra("UP_INTENT", ActivityIntents.createIntent(app(), Rss99806.class))
                .putExtra("PHOTO_WALLPAPER", true).putExtra("PHOTO_DOWNLOAD", true).putExtra("PHOTO_TEXT", photoText);
        final RSSPhotoContentActivity details = Robolectric.buildActivity(RSSPhotoContentActivity.class, intent).setup().get();
        // Returns only once page 0 shows a bitmap, so each test starts with the first photo
        // loaded.
        assertTrue(AppDriver.idleUntil(() -> photoOf(page(details, 0)) != null));
        return details;
    }

    private static RSSPhotoContentFragment page(final RSSPhotoContentActivity details, final int position) {
        // May be null for a page the pager has not created yet; photoOf and the waits below allow
        // for that.
        return (RSSPhotoContentFragment) AppDriver.pageAt(details.pagerAdapter, position);
    }

    /**
     * A bitmap counts only when the photo view is visible and holds a BitmapDrawable, so a hidden
     * view or any other drawable reads as not loaded.
     */
    private static Bitmap photoOf(final RSSPhotoContentFragment page) {
        if (page == null) {
            return null;
        }
        final ImageView photo = (ImageView) page.getView().findViewById(R.id.photo);
        return photo.getVisibility() == View.VISIBLE && photo.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) photo.getDrawable()).getBitmap() : null;
    }

    private static int panelVisibility(final RSSPhotoContentFragment page) {
        return page.getView().findViewById(R.id.textHolder).getVisibility();
    }

    /**
     * Calls create and then prepare, in the order the framework uses, so items hidden in
     * onPrepareOptionsMenu are missing from the result.
     */
    private static RoboMenu menuOf(final RSSPhotoContentActivity details) {
        final RoboMenu menu = new RoboMenu(details);
        details.onCreateOptionsMenu(menu);
        details.onPrepareOptionsMenu(menu);
        return menu;
    }

    @Test
    public void theTappedPhotoShowsAndSwipingShowsTheNext() throws Exception {
        final RSSPhotoContentActivity details = open(false);
        assertEquals("Mountains", details.getTitle().toString());
        assertEquals(R.style.ActivityTheme_Rss99806, details.getThemeResId());
        // The first stub image is expected to be 160 pixels wide, which shows the right file was
        // decoded for page 0.
        assertEquals(160, photoOf(page(details, 0)).getWidth());

        details.pager.setCurrentItem(1);
        assertTrue(AppDriver.idleUntil(() -> photoOf(page(details, 1)) != null));
    }

    @Test
    public void aPhotoThatCannotBeLoadedShowsTheErrorImage() throws Exception {
        final RSSPhotoContentActivity details = open(false);
        details.pager.setCurrentItem(2);

        assertTrue(AppDriver.idleUntil(() -> page(details, 2) != null
                && page(details, 2).getView().findViewById(R.id.photo_error).getVisibility() == View.VISIBLE));
        // A failed load swaps the views: the error view becomes visible and the photo view is GONE
        // rather than merely empty.
        assertEquals(View.GONE, page(details, 2).getView().findViewById(R.id.photo).getVisibility());
    }

    @Test
    public void withoutPhotoTextThereIsNoCaptionToggleAndNoPanel() throws Exception {
        final RSSPhotoContentActivity details = open(false);
        final RoboMenu menu = menuOf(details);

        assertNull(menu.findItem(R.id.captions));
        // The wallpaper item is there because PHOTO_WALLPAPER is true, whatever PHOTO_TEXT says.
        assertNotNull(menu.findItem(R.id.set_as_wallpaper));
        assertEquals(View.GONE, panelVisibility(page(details, 0)));
    }

    @Test
    public void theCaptionToggleHidesAndShowsTitleAndSummaryOnEveryPage() throws Exception {
        final RSSPhotoContentActivity details = open(true);
        assertNotNull(menuOf(details).findItem(R.id.captions));
        assertEquals(View.VISIBLE, panelVisibility(page(details, 0)));
        // The caption holds the item's summary.
        assertEquals("About Alpine ridge", ((android.widget.TextView) page(details, 0).getView().findViewById(R.id.caption)).getText().toString());

        // The toggle acts on every page, even ones created after it: page 1, first shown after
        // hiding, starts hidden, and the second toggle shows it again.
        AppDriver.select(details, R.id.captions);
        assertEquals(View.GONE, panelVisibility(page(details, 0)));
        details.pager.setCurrentItem(1);
        assertTrue(AppDriver.idleUntil(() -> page(details, 1) != null));
        assertEquals(View.GONE, panelVisibility(page(details, 1)));

        AppDriver.select(details, R.id.captions);
        assertEquals(View.VISIBLE, panelVisibility(page(details, 1)));
    }

    @Test
    public void shareSendsTitleAndLinkOfTheShownPhoto() throws Exception {
        final RSSPhotoContentActivity details = open(false);
        details.pager.setCurrentItem(1);

        AppDriver.select(details, R.id.share);

        // Unlike the feed screen's chooser, the pager starts ACTION_SEND directly, with the text
        // as title, colon and link.
        final Intent share = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Snowy peak: " + STUB + "Snowy-peak.html", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void savingAsksForStorageWithAReasonThenSavesIntoTheGallery() throws Exception {
        final RSSPhotoContentActivity details = open(false);
        // With a rationale required, saving first shows an explanation dialog, and only its
        // positive button leads on to the system permission request.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        final ShadowDownloadManager downloads = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));

        AppDriver.select(details, R.id.save_to_gallery);
        final Dialog rationale = ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        ((AlertDialog) rationale).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idleUntil(() -> true);
        // Nothing is downloaded until the permission is granted.
        assertEquals(0, downloads.getRequestCount());
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(details).getNextStartedActivity().getAction());
        // Result 0 is PERMISSION_GRANTED; the granted result under the request code the activity
        // used is what enqueues the download.
        details.onRequestPermissionsResult(shadowOf(details).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {0});
        assertEquals(1, downloads.getRequestCount());
        final ShadowDownloadManager.ShadowRequest request = Shadow.extract(downloads.getRequest(0));
        // The request title names the file taken from the image URL, and the file lands in a fixed
        // folder under Pictures.
        assertEquals("Saving rss99806-1.png", request.getTitle().toString());
        assertTrue(request.getDestination().getPath().endsWith("/Pictures/10000 ++ Nature HD Wallpapers/rss99806-1.png"));

        // Marking the download successful and broadcasting its completion must start no activity
        // for a gallery save, unlike a wallpaper download.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        AppDriver.idleUntil(() -> true);
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void aRefusedStoragePermissionSavesNothing() throws Exception {
        final RSSPhotoContentActivity details = open(false);

        AppDriver.select(details, R.id.save_to_gallery);
        // No rationale is required here, so the permission request goes out without a dialog.
        assertNull(ShadowDialog.getLatestDialog());
        details.onRequestPermissionsResult(shadowOf(details).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {-1});

        assertEquals(0, shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void aWallpaperDownloadIsOfferedToTheAppsThatSetPictures() throws Exception {
        final RSSPhotoContentActivity details = open(false);
        // Granting storage up front skips both the rationale and the request, so the download is
        // enqueued at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final ShadowDownloadManager downloads = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));

        AppDriver.select(details, R.id.set_as_wallpaper);
        final ShadowDownloadManager.ShadowRequest request = Shadow.extract(downloads.getRequest(0));
        assertEquals("Wallpaper from 10000 ++ Nature HD Wallpapers", request.getTitle().toString());
        assertTrue(request.getDestination().getPath().endsWith("/10000 ++ Nature HD Wallpapers/wallpaper.png"));
        AppDriver.idleUntil(() -> true);
        // Nothing is offered before the download ends.
        assertNull(shadowOf(details).getNextStartedActivity());

        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        AppDriver.idleUntil(() -> true);

        // On completion the pager starts a chooser wrapping ACTION_ATTACH_DATA for the downloaded
        // file's URI, which lets an app that sets pictures take it.
        final Intent attach = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(request.getDestination(), attach.getData());
    }

    @Test
    public void aPhotoTooLargeToShowIsScaledDownAndStaysCached() {
        final ImageLoader.ImageCache cache = BitmapUtils.getImageCache();
        // The loader is used only to build an ImageContainer around the cached bitmap; nothing is
        // requested through it.
        final ImageLoader loader = new ImageLoader(null, cache);
        final Bitmap large = Bitmap.createBitmap(3000, 1500, Bitmap.Config.ARGB_8888);
        cache.putBitmap("k", large);
        final ImageView view = new ImageView(app());

        // Hands the cached 3000×1500 bitmap to the listener as an immediate response.
        new PhotoLoadListener(null, view).onResponse(loader.new ImageContainer(cache.getBitmap("k"), "u", "k", null), true);

        final Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The shown bitmap is halved to 1500×750, keeping the 2:1 ratio, and is a separate bitmap:
        // neither is recycled and the cache still returns the original.
        assertEquals(1500, shown.getWidth());
        assertEquals(750, shown.getHeight());
        assertFalse(shown.isRecycled());
        assertFalse(large.isRecycled());
        assertEquals(large, cache.getBitmap("k"));
    }
}
