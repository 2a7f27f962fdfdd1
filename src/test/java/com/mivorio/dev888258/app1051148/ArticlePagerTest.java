/*
 * Robolectric tests of the article pager screen. Each test calls open, which inserts a fresh
 * channel with three articles through the content resolver. open then launches
 * RSSClassicContentActivity at a position and waits until that page's WebView exists, and html
 * reads the last HTML a page loaded. clear nulls a column and waits for the adapter to swap in a
 * new cursor, so the assertions after it see the changed rows. The tests cover page HTML and its
 * fallbacks, link handling, the up and share items, and which options menu is chosen.
 */
package com.mivorio.dev888258.app1051148;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArticlePagerTest {

    /**
     * Opens the article pager as a feed screen does, at the given position of a channel whose
     * articles carry content, only a description, and only a summary with no date
     */
    private static RSSClassicContentActivity open(final int position, final boolean openLinkInApp) throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        final ContentValues channel = new ContentValues();
        channel.put("link", "http://127.0.0.1:18806/articles.xml");
        // parseId takes the new row id from the returned URI, and the articles below are attached
        // to it.
        final long channelId = ContentUris.parseId(app.getContentResolver().insert(FeedContract.ChannelsTable.CONTENT_URI, channel));
        // Columns are title, content, description, summary and pubdate: First is dated 3 hours
        // before now, Second has no content, and Third has only a summary and an empty date.
        final String[][] articles = {
            {"First", "<p>Body one</p>", "<p>Described one</p>", "", DateFormatUtils.formatTimestamp(new Date(System.currentTimeMillis() - 3 * 3600_000))},
            {"Second", "", "<p>Described two</p>", "Summary two", "2026-01-02 10:00:00"},
            {"Third", "", "", "Summary three", ""}};
        for (final String[] article : articles) {
            final ContentValues item = new ContentValues();
            item.put("channel_id", channelId);
            item.put("title", article[0]);
            item.put("content", article[1]);
            item.put("description", article[2]);
            item.put("summary", article[3]);
            item.put("pubdate", article[4]);
            item.put("link", "http://127.0.0.1:18806/" + article[0] + ".html");
            app.getContentResolver().insert(FeedContract.ItemsTable.CONTENT_URI, item);
        }
        final Intent intent = new Intent(app, RSSClassicContentActivity.class).putExtra("POSITION", position)
                .putExtra("CHANNELID", channelId).putExtra("FEED_LIST_ACTIVITY_TITLE", "News").putExtra("OPEN_LINK_IN_APP", openLinkInApp);
        final RSSClassicContentActivity articlesScreen = Robolectric.buildActivity(RSSClassicContentActivity.class, intent).setup().get();
        // The pager builds page views only as the main thread runs, so the test waits for the page
        // to exist.
        assertTrue(AppDriver.idleUntil(() -> page(articlesScreen, position) != null));
        return articlesScreen;
    }

    private static WebView page(final RSSClassicContentActivity articles, final int position) {
        final Fragment page = AppDriver.pageAt(articles.pagerAdapter, position);
        return page == null ? null : (WebView) page.getView();
    }

    /**
     * Empties a column of the article with the title, as a refresh of the feed may, and waits until
     * the pager holds the new rows
     */
    private static void clear(final RSSClassicContentActivity articles, final String title, final String column) throws Exception {
        // The old cursor is kept so the wait ends only once the adapter holds a different cursor
        // object.
        final Cursor before = articles.pagerAdapter.getCursor();
        final ContentValues values = new ContentValues();
        values.putNull(column);
        RuntimeEnvironment.getApplication().getContentResolver().update(FeedContract.ItemsTable.CONTENT_URI, values, "title = ?", new String[] {title});
        assertTrue(AppDriver.idleUntil(() -> articles.pagerAdapter.getCursor() != before));
    }

    private static String html(final WebView page) {
        // This reads the data of the page's last loadDataWithBaseURL call.
        return shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void theChosenArticleShowsAndSwipingShowsTheNext() throws Exception {
        final RSSClassicContentActivity articles = open(0, false);
        assertEquals("News", articles.getTitle().toString());
        final String first = html(page(articles, 0));
        // The HTML is passed as the message so that a failing check prints it.
        assertTrue(first, first.contains("<h2>First</h2>") && first.contains("3 hours ago") && first.contains("<p>Body one</p>"));
        assertEquals("http://127.0.0.1:18806/First.html", shadowOf(page(articles, 0)).getLastLoadDataWithBaseURL().baseUrl);

        articles.pager.setCurrentItem(1);
        // Both the current item and page 1's HTML are awaited, because the page change is handled
        // as the main thread runs.
        assertTrue(AppDriver.idleUntil(() -> articles.pager.getCurrentItem() == 1 && html(page(articles, 1)).contains("<h2>Second</h2>")));

        final WebView shown = page(articles, 1);
        // With OPEN_LINK_IN_APP false the client claims the URL and starts an activity whose data
        // is that URL.
        assertTrue(shadowOf(shown).getWebViewClient().shouldOverrideUrlLoading(shown, "http://127.0.0.1:18806/more.html"));
        assertEquals("http://127.0.0.1:18806/more.html", shadowOf(articles).getNextStartedActivity().getDataString());

        // Changing another article's row swaps the cursor, and the shown page must stay at
        // position 1.
        clear(articles, "Third", "summary");
        assertEquals(1, articles.pager.getCurrentItem());
    }

    @Test
    public void upWithoutAnUpIntentSharesNothingAndAnUntitledArticleSharesItsLink() throws Exception {
        final RSSClassicContentActivity articles = open(0, false);
        // With no up intent, choosing home starts no activity.
        AppDriver.select(articles, android.R.id.home);
        assertNull(shadowOf(articles).getNextStartedActivity());

        // With the title nulled, share is expected to send the article's link as its text.
        clear(articles, "First", "title");
        AppDriver.select(articles, R.id.share);
        assertEquals("http://127.0.0.1:18806/First.html", shadowOf(articles).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void contentFallsBackToDescriptionThenSummaryAndAMissingDateStaysEmpty() throws Exception {
        final RSSClassicContentActivity articles = open(2, false);

        final String third = html(page(articles, 2));
        // Third has no date, so the small element is empty, and with no content or description its
        // body is the summary.
        assertTrue(third, third.startsWith("<h2>Third</h2><p><small></small></p>Summary three"));
        final String second = html(page(articles, 1));
        // Second has a description, so its page ends with it and its summary is left out.
        assertTrue(second, second.endsWith("<p>Described two</p>") && !second.contains("Summary two"));
    }

    @Test
    public void refreshIsOfferedOnlyWhenLinksOpenInTheApp() throws Exception {
        final RSSClassicContentActivity inApp = open(0, true);
        assertEquals(R.menu.rss_content_options_menu, inApp.getOptionsMenuResId());
        final WebView shown = page(inApp, 0);
        // With links opening in the app the client returns false, so the WebView loads the link
        // itself.
        assertFalse(shadowOf(shown).getWebViewClient().shouldOverrideUrlLoading(shown, "http://127.0.0.1:18806/more.html"));

        // Once the shown article has no link, the menu without refresh is chosen.
        clear(inApp, "First", "link");
        assertEquals(R.menu.rss_content_options_menu_no_refresh, inApp.getOptionsMenuResId());
        assertEquals(R.menu.rss_content_options_menu_no_refresh, open(0, false).getOptionsMenuResId());

        // No article has channel id -2, so the pager's cursor holds no rows.
        final Intent noArticles = new Intent(RuntimeEnvironment.getApplication(), RSSClassicContentActivity.class)
                .putExtra("CHANNELID", -2L).putExtra("OPEN_LINK_IN_APP", true);
        final RSSClassicContentActivity empty = Robolectric.buildActivity(RSSClassicContentActivity.class, noArticles).setup().get();
        // The wait is for the cursor to load, since the menu is checked only after that.
        assertTrue(AppDriver.idleUntil(() -> empty.pagerAdapter.getCursor() != null));
        assertEquals(R.menu.rss_content_options_menu_no_refresh, empty.getOptionsMenuResId());
    }
}
