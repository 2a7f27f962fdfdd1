/*
 * Downloads the feed named by an intent, parses its RSS into item rows and writes them through the
 * content resolver. onHandleIntent broadcasts FEED_STARTING, opens the connection and hands its
 * stream to parse. Only when both the fetch and the parse return does it pass the result to store.
 * FEED_PROCESSED is sent from a finally block, so it follows a failed fetch too. parse is static
 * and keeps no state between calls, while store matches items by channel id and link and then
 * records the refresh timestamp in shared preferences under the channel id.
 */
package com.mivorio.dev888258.app1051148;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.text.Html;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fetches an RSS 2.0 feed, with Media RSS, into the feed tables. Broadcasts FEED_STARTING before
 * the fetch and FEED_PROCESSED after it, whether or not it succeeded.
 */
public class RssService extends IntentService {

    private static final String TAG = "RssService";
    /**
     * These URIs are compared exactly with parser.getNamespace(), which reports them only because
     * parse turns namespace processing on.
     */
    private static final String MEDIA_NS = "http://search.yahoo.com/mrss/";
    private static final String CONTENT_NS = "http://purl.org/rss/1.0/modules/content/";

    /**
     * A parsed feed: the channel's title and its items as item table rows
     */
    static final class Feed {
        /**
         * Stays null until the first unprefixed title outside any item is read; an empty value
         * later skips the channel update in store.
         */
        String title;
        /**
         * One row per closed item element, in document order, each preset to "" for all eight text
         * columns.
         */
        final List<ContentValues> items = new ArrayList<>();
    }

    public RssService() {
        super("RssService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final String url = intent.getStringExtra("URL");
        // A missing extra gives -1, which store still uses as the channel id.
        final long channelId = intent.getLongExtra("CHANNEL_ID", -1);
        broadcast("com.mivorio.dev888258.app1051148.intent.action.FEED_STARTING", url, true);
        try {
            final Feed feed;
            final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                final InputStream in = connection.getInputStream();
                // Without MEDIA_SUPPORT the flag is false, so media_link and thumb stay "".
                feed = parse(in, intent.getBooleanExtra("MEDIA_SUPPORT", false));
            } finally {
                // Disconnecting in finally releases the connection even when parse throws, and it
                // happens before store runs.
                connection.disconnect();
            }
            store(feed, channelId, intent.getBooleanExtra("REMOVE_ITEMS_NOT_IN_FEED", false));
        } catch (IOException | XmlPullParserException e) {
            // Only these two exception types are caught, so a failed fetch is logged and nothing
            // is stored.
            Log.w(TAG, "Could not load " + url, e);
        } finally {
            broadcast("com.mivorio.dev888258.app1051148.intent.action.FEED_PROCESSED", url, false);
        }
    }

    private void broadcast(final String action, final String url, final boolean starting) {
        final Intent intent = new Intent(action);
        // Every category of an intent must appear in a receiver's filter, so listeners must list
        // DEFAULT in theirs.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("URL", url);
        // The flag lets one receiver tell the two broadcasts apart: true before the fetch, false
        // after it.
        intent.putExtra("STARTING", starting);
        sendBroadcast(intent);
    }

    /**
     * Reads the channel title and the items. Media links come from media:content, else from an
     * enclosure; thumbnails from media:thumbnail. Both are read only with mediaSupport.
     */
    static Feed parse(final InputStream in, final boolean mediaSupport) throws XmlPullParserException, IOException {
        final XmlPullParser parser = Xml.newPullParser();
        // With namespaces on, getName gives the local name and unprefixed elements report "" as
        // their namespace, which the isEmpty tests rely on.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        // A null encoding leaves the parser to detect it from the stream.
        parser.setInput(in, null);

        final Feed feed = new Feed();
        // Non-null only between an item's start and end tags, so outside them tags are checked
        // only for the channel title.
        ContentValues item = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            final String name = parser.getName();
            final String ns = parser.getNamespace();
            // The END_TAG test runs first because name and namespace are null on text events, and
            // the next branch skips every other non-start event.
            if (event == XmlPullParser.END_TAG && name.equals("item") && ns.isEmpty()) {
                feed.items.add(item);
                item = null;
            } else if (event != XmlPullParser.START_TAG) {
                continue;
            } else if (ns.isEmpty() && name.equals("item")) {
                item = new ContentValues();
                // Presetting every column to "" means stored rows never lack a value and the
                // isEmpty checks below never see null.
                for (final String column : new String[] {"title", "summary", "description", "content", "link", "media_link", "pubdate", "thumb"}) {
                    item.put(column, "");
                }
            } else if (item == null) {
                // Only the first title outside an item is kept, so later non-item titles are
                // ignored.
                if (ns.isEmpty() && name.equals("title") && feed.title == null) {
                    feed.title = parser.nextText().trim();
                }
            } else if (ns.isEmpty()) {
                switch (name) {
                    case "title":
                    case "link":
                        item.put(name, parser.nextText().trim());
                        break;
                    case "description":
                        final String description = parser.nextText().trim();
                        item.put("description", description);
                        // The summary is the description with its HTML rendered to plain text, for
                        // example "<p>Hi</p>" gives "Hi" after trimming.
                        item.put("summary", Html.fromHtml(description).toString().trim());
                        break;
                    case "pubDate":
                        // The pubDate element fills the lower-case pubdate column, and a date that
                        // does not parse is stored as "".
                        item.put("pubdate", toTimestamp(parser.nextText().trim()));
                        break;
                    case "enclosure":
                        // An enclosure fills media_link only while it is empty, and media:content
                        // below overwrites it unconditionally, so media:content wins in either
                        // order.
                        if (mediaSupport && item.getAsString("media_link").isEmpty()) {
                            item.put("media_link", attribute(parser, "url"));
                        }
                        break;
                }
            } else if (ns.equals(CONTENT_NS) && name.equals("encoded")) {
                item.put("content", parser.nextText().trim());
            } else if (mediaSupport && ns.equals(MEDIA_NS) && name.equals("content")) {
                // The last media:content of an item is the one kept.
                item.put("media_link", attribute(parser, "url"));
            } else if (mediaSupport && ns.equals(MEDIA_NS) && name.equals("thumbnail") && item.getAsString("thumb").isEmpty()) {
                item.put("thumb", attribute(parser, "url"));
            }
        }
        return feed;
    }

    private static String attribute(final XmlPullParser parser, final String name) {
        // A missing attribute gives "" so that the columns stay non-null strings.
        final String value = parser.getAttributeValue(null, name);
        return value == null ? "" : value;
    }

    /**
     * An RSS date, such as "Mon, 30 Nov 2026 10:00:00 +0000", as a stored timestamp; "" when it is
     * not one
     */
    private static String toTimestamp(final String rssDate) {
        try {
            // Locale.US makes the English day and month names parse on any device locale, and Z
            // accepts numeric zones such as +0000.
            return DateFormatUtils.formatTimestamp(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(rssDate));
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * Stores the channel title and the items, updating an item already stored by its link. The
     * items of this refresh are stamped with its date, which is kept as the channel's refresh date.
     */
    private void store(final Feed feed, final long channelId, final boolean removeItemsNotInFeed) {
        final ContentResolver cr = getContentResolver();
        final String channelIdStr = Long.toString(channelId);
        // One timestamp serves every item's last_update and the stored refresh date, so they match
        // exactly.
        final String refreshDate = DateFormatUtils.currentTimestamp();

        // A feed with no title, or an empty one, leaves the stored channel title unchanged.
        if (feed.title != null && !feed.title.isEmpty()) {
            final ContentValues channel = new ContentValues();
            channel.put("title", feed.title);
            cr.update(FeedContract.ChannelsTable.CONTENT_URI, channel, "_id = ?", new String[] {channelIdStr});
        }

        final List<String> links = new ArrayList<>();
        for (final ContentValues item : feed.items) {
            final String link = item.getAsString("link");
            links.add(link);
            item.put("channel_id", channelId);
            item.put("last_update", refreshDate);
            final String[] match = {channelIdStr, link};
            // Each item is looked up by channel id and link, so a second item with the same link
            // updates the row the first one wrote.
            final Cursor existing = cr.query(FeedContract.ItemsTable.CONTENT_URI, new String[] {"_id"}, "channel_id = ? AND link = ?", match, null);
            // A null cursor counts as not stored, so the item is inserted.
            final boolean stored = existing != null && existing.getCount() > 0;
            if (existing != null) {
                existing.close();
            }
            if (stored) {
                cr.update(FeedContract.ItemsTable.CONTENT_URI, item, "channel_id = ? AND link = ?", match);
            } else {
                cr.insert(FeedContract.ItemsTable.CONTENT_URI, item);
            }
        }

        if (removeItemsNotInFeed) {
            // One placeholder is written per link; with three links this gives "channel_id = ? AND
            // link NOT IN (?, ?, ?)".
            final StringBuilder where = new StringBuilder("channel_id = ? AND link NOT IN (");
            for (int i = 0; i < links.size(); i++) {
                where.append(i == 0 ? "?" : ", ?");
            }
            // The channel id goes first to match the first placeholder, giving arguments [id, l1,
            // l2, l3].
            links.add(0, channelIdStr);
            cr.delete(FeedContract.ItemsTable.CONTENT_URI, where.append(")").toString(), links.toArray(new String[0]));
        }

        // This keeps the same refreshDate as the items, keyed by the channel id string.
        getSharedPreferences("com.mivorio.dev888258.app1051148.RssRefreshDates", MODE_PRIVATE)
                .edit().putString(channelIdStr, refreshDate).apply();
    }
}
