/*
 * Drives feed screens under Robolectric and checks what they hand on: the detail or browser
 * intents started when an item is opened, the chooser built for sharing, the refresh menu's guard
 * against a second fetch, and the progress indicator driven by fetch broadcasts. Screens are built
 * with setup(), which takes them through creation and resume, and the intents they start are read
 * back in order from the activity's or the application's shadow. openItem and shareItem are also
 * called directly with a one-row cursor, and LinkModeFeed lets a test fix the link mode before the
 * screen is built.
 */
package com.mivorio.dev888258.app1051148;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.MatrixCursor;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedScreenTest {
    /**
     * JUnit applies a class rule once around all tests of the class, so whatever
     * AppDriver.stubFeedServer sets up is shared by every test here.
     */
    @ClassRule
    public static final TestRule STUB_FEEDS = AppDriver.stubFeedServer();

    /**
     * Builds a one-row cursor with the _id, title and link columns and moves it onto that row, so
     * openItem and shareItem can read the columns at once; without moveToFirst the cursor would
     * sit before the first row.
     */
    private static MatrixCursor oneItem(final String title, final String link) {
        final MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "title", "link"});
        cursor.addRow(new Object[] {1, title, link});
        cursor.moveToFirst();
        return cursor;
    }

    @Test
    public void tappingAPhotoOpensThePagerOnItWithTheFeedsExtras() throws Exception {
        final Rss99806 feed = Robolectric.buildActivity(Rss99806.class).setup().get();
        final RecyclerView grid = AppDriver.loadedGrid(feed, 3);
        assertNotNull(grid);

        // Child 1 is the second tile, so the POSITION extra checked below is 1.
        grid.getChildAt(1).performClick();

        final Intent detail = shadowOf(feed).getNextStartedActivity();
        assertEquals(RSSPhotoContentActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("POSITION", -1));
        // The default is true, so this passes only if the extra is present and set to false.
        assertFalse(detail.getBooleanExtra("OPEN_LINK_IN_APP", true));
        assertEquals("Mountains", detail.getStringExtra("FEED_LIST_ACTIVITY_TITLE"));
        assertEquals(R.style.ActivityTheme_Rss99806, detail.getIntExtra("ThemeResourceId", 0));
        assertTrue(detail.getBooleanExtra("PHOTO_WALLPAPER", false));
        assertEquals(Rss99806.class.getName(), ((Intent) detail.getParcelableExtra("UP_INTENT")).getComponent().getClassName());
        // Any positive id shows that the screen's channel row was stored before the tap.
        assertTrue(detail.getLongExtra("CHANNELID", -1) > 0);
    }

    @Test
    public void inAppDetailModeAsksTheDetailScreenToOpenLinksInApp() {
        // linkMode is static, so it has to be set before the activity is built and keeps its value
        // for later tests; each test here sets it first.
        LinkModeFeed.linkMode = RSSActivityBase.LinkOpenMode.IN_APP_DETAIL;
        final LinkModeFeed feed = Robolectric.buildActivity(LinkModeFeed.class).setup().get();

        feed.openItem(oneItem("Dunes", "http://127.0.0.1:18806/dunes"), 0);

        assertTrue(shadowOf(feed).getNextStartedActivity().getBooleanExtra("OPEN_LINK_IN_APP", false));
    }

    @Test
    public void browserModeOpensTheLinkAndSaysSoWhenNothingCanOpenIt() {
        LinkModeFeed.linkMode = RSSActivityBase.LinkOpenMode.BROWSER;
        final LinkModeFeed feed = Robolectric.buildActivity(LinkModeFeed.class).setup().get();

        feed.openItem(oneItem("Dunes", "http://127.0.0.1:18806/dunes"), 0);
        final Intent view = shadowOf(feed).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:18806/dunes", view.getDataString());
        assertNull(ShadowToast.getLatestToast());

        // With checkActivities on, Robolectric starts only intents that some registered activity
        // can handle, so the same view intent now fails and the screen must show the
        // error_loading_url toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        feed.openItem(oneItem("Dunes", "http://127.0.0.1:18806/dunes"), 0);
        assertEquals(feed.getString(R.string.error_loading_url), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersTitleAndLinkInAChooser() throws Exception {
        final Rss99829 feed = Robolectric.buildActivity(Rss99829.class).setup().get();
        final RecyclerView grid = AppDriver.loadedGrid(feed, 3);
        assertNotNull(grid);

        grid.getChildAt(1).findViewById(R.id.share).performClick();
        final Intent chooser = shadowOf(feed).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text is the title, a colon and a space, then the link.
        assertEquals("Wild poppies: http://127.0.0.1:18806/rss99829-2.html", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // An empty title and a null title must both leave the shared text as the bare link, with
        // no leading separator.
        for (final String noTitle : new String[] {"", null}) {
            feed.shareItem(oneItem(noTitle, "http://127.0.0.1:18806/dunes"), 0);
            assertEquals("http://127.0.0.1:18806/dunes", ((Intent) shadowOf(feed).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void refreshingWhileAFetchRunsStartsNoOther() {
        final Rss99808 feed = Robolectric.buildActivity(Rss99808.class).setup().get();
        // Setup starts the first fetch service; taking it off the queue here leaves the queue
        // empty, so the null check below sees only what the refresh starts.
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // The service is never run, so the first fetch still counts as in progress when refresh is
        // chosen; true means the item was handled even though no second service starts.
        assertTrue(feed.onOptionsItemSelected(new RoboMenuItem(R.id.refresh)));

        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /**
     * Walks the view tree depth first and reports whether any ProgressBar is shown; isShown also
     * needs every ancestor to be visible, so a bar inside a hidden container counts as not shown.
     */
    private static boolean showsProgress(final View view) {
        if (view instanceof ProgressBar) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsProgress(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends a fetch broadcast with the same action prefix and the URL and STARTING extras that
     * FeedTest receives from the fetch service, plus the default category.
     */
    private static void broadcast(final String action, final String url, final boolean starting) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.mivorio.dev888258.app1051148.intent.action." + action)
                .addCategory(Intent.CATEGORY_DEFAULT).putExtra("URL", url).putExtra("STARTING", starting));
    }

    @Test
    public void startAndEndOfAFetchDriveTheRefreshIndicator() throws Exception {
        final Rss99819 feed = Robolectric.buildActivity(Rss99819.class).setup().get();
        final String url = feed.getString(R.string.Rss99819_rss_feed_url);
        final View decor = feed.getWindow().getDecorView();
        AppDriver.idleUntil(() -> true);
        assertFalse(showsProgress(decor));

        // A start broadcast for another feed's URL must leave this screen's indicator off, so the
        // screen only reacts to its own feed URL.
        broadcast("FEED_STARTING", "http://127.0.0.1:18806/other.xml", true);
        AppDriver.idleUntil(() -> true);
        assertFalse(showsProgress(decor));
        // The same start broadcast for the screen's own URL must turn the indicator on.
        broadcast("FEED_STARTING", url, true);
        assertTrue(AppDriver.idleUntil(() -> showsProgress(decor)));

        broadcast("FEED_PROCESSED", url, false);
        // The end broadcast must both hide the progress view and clear the swipe layout's
        // refreshing flag.
        assertTrue(AppDriver.idleUntil(() -> !showsProgress(decor)));
        assertFalse(((SwipeRefreshLayout) feed.findViewById(R.id.swipe_container)).isRefreshing());
    }
}
