/*
 * Checks the path from fetching a feed to storing it: a feed screen starting a fetch, the
 * five-minute rule that skips a recent one, RssService.parse turning RSS XML into item values,
 * removal of items missing from a fetched feed, channel insertion, the start and end broadcasts
 * around an unreachable feed, and the photo pager's choice of items. Rows are written and read
 * through the content resolver with FeedContract URIs. Fetches run by calling onHandleIntent on a
 * built RssService, so each fetch is finished before the next line runs. Channels and stale items
 * are seeded first so that the fetch results can be counted against them.
 */
package com.mivorio.dev888258.app1051148;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    /**
     * Feed URL whose fetch yields three items; with one stale item seeded, its channel then holds
     * 4 items, or 3 after removal.
     */
    private static final String FEED = "http://127.0.0.1:18806/rss99806.xml";
    @ClassRule
    public static final TestRule STUB_FEEDS = AppDriver.stubFeedServer();

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Inserts a channel row with the link also used as its title and returns the id parsed from
     * the returned URI; addingAChannelTwiceGivesTheStoredOne shows that a link already stored
     * gives back the existing id.
     */
    private static long channel(final String link, final String lastUpdate) {
        final ContentValues values = new ContentValues();
        values.put("title", link);
        values.put("link", link);
        values.put("last_update", lastUpdate);
        return ContentUris.parseId(resolver().insert(FeedContract.ChannelsTable.CONTENT_URI, values));
    }

    /**
     * Adds an item titled Gone that the fetched feed does not contain, so its presence afterwards
     * shows whether items missing from the feed were removed.
     */
    private static void staleItem(final long channelId) {
        final ContentValues values = new ContentValues();
        values.put("channel_id", channelId);
        values.put("title", "Gone");
        values.put("link", "http://127.0.0.1:18806/gone.html");
        values.put("last_update", "2020-01-01 00:00:00");
        resolver().insert(FeedContract.ItemsTable.CONTENT_URI, values);
    }

    /**
     * Collects the item titles of one channel; the id is turned into a string because selection
     * arguments are strings, and try-with-resources closes the cursor.
     */
    private static List<String> itemTitles(final long channelId) {
        final List<String> titles = new ArrayList<>();
        try (Cursor cursor = resolver().query(FeedContract.ItemsTable.CONTENT_URI, new String[] {"title"}, "channel_id = ?", new String[] {"" + channelId}, null)) {
            while (cursor.moveToNext()) {
                titles.add(cursor.getString(0));
            }
        }
        return titles;
    }

    /**
     * Runs one fetch synchronously by calling onHandleIntent on a created service instead of
     * starting it, with media support on and the given removal flag.
     */
    private static void fetch(final String url, final long channelId, final boolean removeItemsNotInFeed) {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), RssService.class)
                .putExtra("URL", url).putExtra("CHANNEL_ID", channelId)
                .putExtra("MEDIA_SUPPORT", true).putExtra("REMOVE_ITEMS_NOT_IN_FEED", removeItemsNotInFeed);
        Robolectric.buildService(RssService.class, intent).create().get().onHandleIntent(intent);
    }

    @Test
    public void aFeedScreenFillsFromItsFeed() throws Exception {
        final Rss99834 feed = Robolectric.buildActivity(Rss99834.class).setup().get();
        // Setup queues exactly one fetch; running it here fills the database that the screen then
        // shows.
        assertEquals(1, AppDriver.runStartedServices());
        final RecyclerView grid = (RecyclerView) feed.findViewById(R.id.recycler_view);

        // The three tiles follow the feed's order, first Red sky and third Dusk.
        assertTrue(AppDriver.idleUntil(() -> grid.getChildCount() == 3));
        assertEquals("Red sky", ((TextView) grid.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Dusk", ((TextView) grid.getChildAt(2).findViewById(R.id.title)).getText().toString());
        try (Cursor channel = resolver().query(FeedContract.ChannelsTable.CONTENT_URI, null, "link = ?",
                new String[] {feed.getString(R.string.Rss99834_rss_feed_url)}, null)) {
            assertTrue(channel.moveToFirst());
            assertEquals("Sunsets", channel.getString(channel.getColumnIndexOrThrow("title")));
            // The fetch has to write last_update in a form parseTimestamp accepts, or this is
            // null.
            assertNotNull(DateFormatUtils.parseTimestamp(channel.getString(channel.getColumnIndexOrThrow("last_update"))));
        }
    }

    @Test
    public void aFeedRefreshedLessThanFiveMinutesAgoIsNotFetchedAgain() {
        final String url = RuntimeEnvironment.getApplication().getString(R.string.Rss99822_rss_feed_url);
        // Seeds the channel as refreshed 4 minutes ago (4 × 60,000 ms), inside the five-minute
        // window, so opening the screen starts no service.
        final long channelId = channel(url, DateFormatUtils.formatTimestamp(new Date(System.currentTimeMillis() - 4 * 60_000)));

        final Rss99822 feed = Robolectric.buildActivity(Rss99822.class).setup().get();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        final ContentValues sixMinutesAgo = new ContentValues();
        // Moving last_update to 6 minutes ago puts the channel outside the window, so
        // loadFeed(false) must now start a fetch for the screen's URL.
        sixMinutesAgo.put("last_update", DateFormatUtils.formatTimestamp(new Date(System.currentTimeMillis() - 6 * 60_000)));
        resolver().update(ContentUris.withAppendedId(FeedContract.ChannelsTable.CONTENT_URI, channelId), sixMinutesAgo, null, null);
        feed.loadFeed(false);
        assertEquals(url, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("URL"));
    }

    @Test
    public void parsingTakesMediaThenEnclosureAndKeepsContentApart() throws Exception {
        final String xml = "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\">"
                + "<channel><title>Peaks</title><image><title>Logo</title></image>"
                + "<item><title>One</title><link>http://h/1</link><description>&lt;b&gt;Bold&lt;/b&gt; text</description>"
                + "<content:encoded>&lt;p&gt;Full&lt;/p&gt;</content:encoded><pubDate>Mon, 30 Nov 2026 10:00:00 +0100</pubDate>"
                + "<media:content url=\"http://h/1.jpg\"><media:title>Not the title</media:title></media:content>"
                + "<media:thumbnail url=\"http://h/1s.jpg\"/><enclosure url=\"http://h/1e.jpg\" type=\"image/jpeg\"/></item>"
                + "<item><title>Two</title><link>http://h/2</link><enclosure url=\"http://h/2e.jpg\" type=\"image/jpeg\"/>"
                + "<pubDate>not a date</pubDate></item>"
                + "</channel></rss>";

        // The second argument turns media support on; with it off, as below, media_link stays
        // empty for both items even though they carry media:content or an enclosure.
        final RssService.Feed feed = RssService.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), true);
        // The channel title comes from channel/title, not from the title nested in image.
        assertEquals("Peaks", feed.title);
        final ContentValues one = feed.items.get(0);
        assertEquals("One", one.getAsString("title"));
        // media:content wins over the enclosure, and its media:title does not replace the item
        // title.
        assertEquals("http://h/1.jpg", one.getAsString("media_link"));
        assertEquals("http://h/1s.jpg", one.getAsString("thumb"));
        assertEquals("<p>Full</p>", one.getAsString("content"));
        assertEquals("<b>Bold</b> text", one.getAsString("description"));
        // description keeps the unescaped HTML, while summary drops the tags: "<b>Bold</b> text"
        // becomes "Bold text".
        assertEquals("Bold text", one.getAsString("summary"));
        // The pubDate is converted to UTC: 10:00 at +0100 is stored as 09:00, in yyyy-MM-dd
        // HH:mm:ss form.
        assertEquals("2026-11-30 09:00:00", one.getAsString("pubdate"));
        final ContentValues two = feed.items.get(1);
        // Without media:content the enclosure URL is used; a missing thumbnail and missing content
        // become empty strings, and an unparseable pubDate is stored empty instead of failing the
        // parse.
        assertEquals("http://h/2e.jpg", two.getAsString("media_link"));
        assertEquals("", two.getAsString("thumb"));
        assertEquals("", two.getAsString("content"));
        assertEquals("", two.getAsString("pubdate"));

        final RssService.Feed withoutMedia = RssService.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), false);
        assertEquals("", withoutMedia.items.get(0).getAsString("media_link"));
        assertEquals("", withoutMedia.items.get(1).getAsString("media_link"));
    }

    @Test
    public void itemsNoLongerInTheFeedGoOnlyWhenAsked() {
        final long kept = channel(FEED, "");
        staleItem(kept);
        // With removal off the stale item stays: 3 fetched items plus Gone give 4.
        fetch(FEED, kept, false);
        assertEquals(4, itemTitles(kept).size());

        // With removal on, the same fetch leaves only the 3 items in the feed.
        fetch(FEED, kept, true);
        assertEquals(3, itemTitles(kept).size());
        assertTrue(!itemTitles(kept).contains("Gone"));
    }

    @Test
    public void addingAChannelTwiceGivesTheStoredOne() {
        final long first = channel("http://127.0.0.1:18806/a.xml", "");
        // The same link with a different last_update returns the stored id, while a different link
        // gets a new row.
        assertEquals(first, channel("http://127.0.0.1:18806/a.xml", "x"));
        assertNotEquals(first, channel("http://127.0.0.1:18806/b.xml", ""));
    }

    @Test
    public void aFeedThatCannotBeReachedStillEnds() {
        final List<Intent> received = new ArrayList<>();
        // Registers for both broadcasts before the fetch so that its start and its end are
        // recorded in order.
        final IntentFilter filter = new IntentFilter("com.mivorio.dev888258.app1051148.intent.action.FEED_STARTING");
        filter.addAction("com.mivorio.dev888258.app1051148.intent.action.FEED_PROCESSED");
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                received.add(intent);
            }
        }, filter);
        // A channel on a URL that cannot be reached, seeded with a stale item.
        final long channelId = channel("http://127.0.0.1:1/down.xml", "");
        staleItem(channelId);

        fetch("http://127.0.0.1:1/down.xml", channelId, true);
        // Broadcasts are delivered on the main looper, so it is idled before counting them.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Even when the download fails, one start and one end broadcast are sent, the end one with
        // STARTING false and the same URL.
        assertEquals(2, received.size());
        assertTrue(received.get(0).getBooleanExtra("STARTING", false));
        assertEquals("com.mivorio.dev888258.app1051148.intent.action.FEED_PROCESSED", received.get(1).getAction());
        assertEquals(false, received.get(1).getBooleanExtra("STARTING", true));
        assertEquals("http://127.0.0.1:1/down.xml", received.get(1).getStringExtra("URL"));
        // The failed fetch removes nothing, although removal was asked for, so the stale item
        // remains.
        assertEquals(1, itemTitles(channelId).size());
    }

    @Test
    public void detailScreensCanShowOnlyTheItemsOfTheLastRefresh() throws Exception {
        final long channelId = channel(FEED, "");
        staleItem(channelId);
        fetch(FEED, channelId, false);

        // With ONLY_SHOW_ITEMS_IN_FEED the pager shows just the 3 items of the last fetch; without
        // it, all 4 including the stale one.
        for (final boolean onlyInFeed : new boolean[] {true, false}) {
            final Intent intent = new Intent(RuntimeEnvironment.getApplication(), RSSPhotoContentActivity.class)
                    .putExtra("CHANNELID", channelId).putExtra("ONLY_SHOW_ITEMS_IN_FEED", onlyInFeed);
            final RSSPhotoContentActivity details = Robolectric.buildActivity(RSSPhotoContentActivity.class, intent).setup().get();
            assertTrue(AppDriver.idleUntil(() -> details.pagerAdapter.getCount() == (onlyInFeed ? 3 : 4)));
        }
    }
}
