/*
 * Lists the items of one RSS channel and refreshes them through RssService and its broadcasts. On
 * create and on each resume, loadFeed inserts a channel row for the subclass's feed URL, takes its
 * id into channelId and, unless the last update is under five minutes old or a fetch is already
 * pending, clears last_update, registers a response receiver and starts the service. That receiver
 * stamps last_update when the feed is reported processed. A CursorLoader with id 1 lists the items
 * whose channel_id equals channelId, and openItem hands the channel and position to a detail
 * activity or opens the link in a browser.
 */
package com.mivorio.dev888258.app1051148;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

/**
 * Base class for list activities that show the items of an RSS feed
 */

public abstract class RSSActivityBase extends MivorioRecyclerActivity implements LoaderManager.LoaderCallbacks,
        AspectRatioAdapter.ItemClickListener, AspectRatioAdapter.ItemShareListener {

    /**
     * Integer codes that getLinkMode returns to pick how openItem opens an item; a code outside
     * these three makes openItem do nothing.
     */
    public static final class LinkOpenMode {
        public static final int EXTERNAL_DETAIL = 1;
        public static final int IN_APP_DETAIL = 2;
        public static final int BROWSER = 3;
        private static final int[] ALL_MODES = {
            EXTERNAL_DETAIL, IN_APP_DETAIL, BROWSER
        };
        /**
         * Returns a copy so callers cannot change the shared ALL_MODES array.
         */
        public static int[] values() {
            return ALL_MODES.clone();
        }
        protected LinkOpenMode() {}
    }

    /**
     * Id of the feed list this activity belongs to; -1 means not yet resolved, and onCreate
     * resolves it only in that case, so a value set before onCreate is kept.
     */
    int feedListId = -1;
    /**
     * Row id in the channels table, set by loadFeed from the inserted channel's URI; it stays -1
     * until then and serves both as the items selection argument and as the CHANNELID extra.
     */
    private long channelId = -1;
    /**
     * Non-null while a fetch started by loadFeed awaits its result; loadFeed returns early while
     * it is set, so one activity never starts a second fetch on top of a pending one.
     */
    private RSSResponseReceiver responseReceiver;
    private RSSStartReceiver startReceiver;

    /**
     * Static, so it holds the URL from the most recently created instance of any subclass, and
     * both receivers compare broadcast URLs against it.
     */
    private static String feedUrl;

    private MenuItem refreshItem;
    /**
     * Set when a refresh starts before the options menu exists, so onCreateOptionsMenu can show
     * the spinner once refreshItem is found.
     */
    private boolean refreshPending;

    /**
     * The null check keeps onCreate and the following onResume from registering two receivers;
     * onPause unregisters it and clears the field so the next onResume registers again.
     */
    private void registerStartReceiver() {
        if (startReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev888258.app1051148.intent.action.FEED_STARTING");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            startReceiver = new RSSStartReceiver();
            this.registerReceiver(startReceiver, filter);
        }
    }

    /**
     * Gets the mechanism for opening link content
     */
    protected abstract int getLinkMode();

    /**
     * Allows the subclass to push data into the detail activity intent before it is launched
     */
    protected abstract void prepareDetailIntent(final Intent detailIntent);

    @Override
    public final void openItem(final Cursor cursor, final int itemPosition) {
        if (itemPosition >= 0) {
            // The link is read for every mode, but only the BROWSER case uses it; detail
            // activities get the position and channel instead.
            final String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));

            Intent detailIntent = null;

            switch (getLinkMode()) {
                case LinkOpenMode.EXTERNAL_DETAIL:
                    detailIntent = new Intent(this, getDetailActivityClass());
                    detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The two detail modes differ only in OPEN_LINK_IN_APP, which
                    // RSSContentActivity reads into openLinkInApp.
                    detailIntent.putExtra("OPEN_LINK_IN_APP", false);
                    break;
                case LinkOpenMode.IN_APP_DETAIL:
                    detailIntent = new Intent(this, getDetailActivityClass());
                    detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    detailIntent.putExtra("OPEN_LINK_IN_APP", true);
                    break;
                case LinkOpenMode.BROWSER:
                    try {
                        BrowserLauncher.openUrl(this, link);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, R.string.error_loading_url, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }

            // Only the two detail modes set detailIntent; BROWSER and unknown modes end here.
            if (detailIntent != null) {
                // These keys are the ones RSSContentActivity.onCreate reads; it queries items for
                // CHANNELID and opens the page at POSITION, so both must describe the same list
                // this activity shows.
                detailIntent.putExtra("POSITION", itemPosition);
                detailIntent.putExtra("CHANNELID", channelId);
                detailIntent.putExtra("FEED_LIST_ACTIVITY_TITLE", ActivityIntents.resolveFeedListTitle(this, feedListId));
                detailIntent.putExtra("SUPPRESS_ADMOB", false);
                detailIntent.putExtra("SUPPRESS_ADS", false);
                detailIntent.putExtra("UP_INTENT", getUpIntent());
                detailIntent.putExtra("ONLY_SHOW_ITEMS_IN_FEED", false);
                detailIntent.putExtra("ThemeResourceId", getThemeResId());

                // Called after the defaults are set so a subclass can overwrite any of them.
                prepareDetailIntent(detailIntent);

                // If no activity handles the intent, the exception is dropped and the tap does
                // nothing.
                try {
                    IntentLauncher.launch(this, detailIntent);
                } catch (ActivityNotFoundException e) {
                }
            }
        }
    }

    /**
     * Starts the RSS service to fetch the feed with the given URL
     * @param force if true the request is made immediately even if the feed
     *              was updated only a few minutes ago.
     */
    public final void loadFeed(final boolean force) {
        // Skip while an earlier fetch still waits for its response; this also covers the second
        // call that onResume makes right after onCreate.
        if (responseReceiver != null) {
            // Another fetch is in progress
            return;
        }
        if (feedUrl == null || feedUrl.equals("")) {
            // Feed URL has not been set yet.
            return;
        }
        final ContentResolver cr = getContentResolver();

        // Ensure there is a channel entry for the given feedUrl
        final ContentValues values = new ContentValues();
        values.put("title", feedUrl);
        values.put("link", feedUrl);
        // Insert a channel row titled and linked with the URL; the returned URI is queried next
        // and its id becomes channelId.
        final Uri uri = cr.insert(FeedContract.ChannelsTable.CONTENT_URI, values);

        boolean doUpdate = false;
        final String currentDate = DateFormatUtils.currentTimestamp();

        final Cursor channelCursor = cr.query(uri, null, null, null, null);
        // If the query gives no row, doUpdate stays false even when force is set, so no fetch
        // starts.
        if (channelCursor != null && channelCursor.moveToFirst()) {
            channelId = ContentUris.parseId(uri);

            if (!force) {
                // Decide if feed needs to be refreshed from the date of the previous update

                final String previousUpdateStr = channelCursor.getString(channelCursor.getColumnIndexOrThrow("last_update"));
                // An empty or missing last_update means no completed fetch, including one that
                // loadFeed cleared but whose response never arrived, so the feed is fetched.
                doUpdate = (previousUpdateStr == null || previousUpdateStr.equals(""));
                if (!doUpdate) {
                    final Date previousUpdate = DateFormatUtils.parseTimestamp(previousUpdateStr);
                    if (previousUpdate != null) {
                        final Calendar cal = Calendar.getInstance();
                        cal.setTime(previousUpdate);
                        // Refresh only once five minutes have passed: a previous update at 10:00
                        // gives a cutoff of 10:05, so at 10:03 the cutoff is not before now and
                        // nothing is fetched, while at 10:06 it is.
                        cal.add(Calendar.MINUTE, 5);
                        final Date cutOffUpdate = cal.getTime();

                        // The current time goes through the same string format and parse as the
                        // stored value, so both sides are compared after the same round trip.
                        final Date compareDate = DateFormatUtils.parseTimestamp(currentDate);

                        if (cutOffUpdate != null && compareDate != null) {
                            if (cutOffUpdate.compareTo(compareDate) >= 0) {
                                doUpdate = false; // Do not refresh. The previous update was done less than 5 minutes ago
                            } else {
                                doUpdate = true;
                            }
                        } else {
                            // A timestamp that cannot be parsed counts as stale and triggers a
                            // fetch.
                            doUpdate = true;
                        }
                    } else {
                        doUpdate = true;
                    }
                }
            } else {
                doUpdate = true;
            }
        }
        if (channelCursor != null) {
            channelCursor.close();
        }

        if (doUpdate) {
            // A forced refresh from the menu skips onFeedStarting; the spinner then starts only
            // when a start broadcast arrives.
            if (!force) {
                onFeedStarting();
            }

            // Register for response
            final IntentFilter filter = new IntentFilter("com.mivorio.dev888258.app1051148.intent.action.FEED_PROCESSED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            responseReceiver = new RSSResponseReceiver();
            // Registered before the service starts so the processed broadcast cannot arrive before
            // anyone listens.
            registerReceiver(responseReceiver, filter);

            // Clear the date for last update. The response from the service will set it to a new value
            final ContentValues cv = new ContentValues();
            // Cleared before the fetch so that if the activity pauses before the response, which
            // unregisters the receiver, last_update stays empty and the next loadFeed(false)
            // fetches again.
            cv.put("last_update", "");
            cr.update(FeedContract.ChannelsTable.CONTENT_URI, cv, "_id=?", new String[] {"" + channelId});

            // Trigger asynchronous update
            final Intent intent = new Intent(this, RssService.class);
            intent.putExtra("URL", feedUrl);
            intent.putExtra("CHANNEL_ID", channelId);
            intent.putExtra("MEDIA_SUPPORT", true);
            intent.putExtra("REMOVE_ITEMS_NOT_IN_FEED", true);
            startService(intent);
        } else {
            unregisterResponseReceiver();
        }
    }

    protected abstract String getFeedUrl();

    @Override
    public final void shareItem(final Cursor cursor, final int itemPosition) {
        if (itemPosition >= 0) {
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // Add data to the intent, the receiving app will decide what to do with it.
            final String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            final String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
            // Share text is "title: link", or just the link when the title is null or empty; title
            // Foo and link L give "Foo: L".
            String shareText = title == null ? "" : title;
            if (!shareText.equals("")) {
                shareText += ": ";
            }
            shareText += link;
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_using)));
        }
    }

    /**
     * Handles service broadcasts for this activity's feed and ignores other URLs. A true STARTING
     * extra only shows the spinner; otherwise the fetch is done, so it stops the spinner,
     * unregisters itself and stamps last_update with the current time, which makes loadFeed(false)
     * wait five minutes before fetching again.
     */
    public class RSSResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String url = intent.getStringExtra("URL");
            final boolean prefetching = intent.getBooleanExtra("STARTING", false);

            if (intent.getAction().equals("com.mivorio.dev888258.app1051148.intent.action.FEED_STARTING")) {
                startRefreshing();
            } else if (url != null && url.equals(feedUrl)) {
                if (prefetching) {
                    startRefreshing();
                } else {
                    stopRefreshing();

                    unregisterResponseReceiver();

                    // Set the date for last update
                    final String currentDate = DateFormatUtils.currentTimestamp();
                    final ContentResolver cr = getContentResolver();
                    final ContentValues cv = new ContentValues();
                    cv.put("last_update", currentDate);
                    cr.update(FeedContract.ChannelsTable.CONTENT_URI, cv, "_id=?", new String[] {"" + channelId});
                }
            }
        }
    }

    protected abstract String getActivityTypeName();

    protected abstract String getActivityTitleName();

    protected abstract void onFeedStopped();

    protected abstract void onFeedStarting();

    protected abstract Class<?> getDetailActivityClass();

    @Override
    protected String getActivityTitleForAnalytics() {
        return getActivityTitleName();
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return getActivityTypeName();
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before loadFeed and the loader run, since both read it.
        feedUrl = getFeedUrl();

        if (feedListId == -1) {
            feedListId = ActivityIntents.resolveFeedListId(this);
        }

        // Order matters: loadFeed sets channelId before initLoader, whose onCreateLoader uses it
        // as the selection argument.
        registerStartReceiver();
        // Fetch feed from RSS feed
        loadFeed(false);

        // Without a URL no loader starts, so the list stays empty.
        if (feedUrl != null && ! feedUrl.equals("")) {
            // Prepare the loader
            getSupportLoaderManager().initLoader(1, null, this);
        }
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // Creates a new loader after the initLoader() call
        // Projection contains the columns we want
        final String[] PROJECTION =
                {
                        "_id", // 0
                        "title", // 1
                        "summary", // 2
                        "description", // 3
                        "content", // 4
                        "link", // 5
                        "media_link", // 6
                        "pubdate", // 7
                        "_data", // 8
                        "thumb" // 9
                };
        // Only rows of this channel; if loadFeed never set channelId the argument is -1.
        final String selectionClause = "channel_id = ?";
        final String[] selectionArgs = {Long.toString(channelId)};

        return new android.support.v4.content.CursorLoader(
                this,  // Parent activity context
                FeedContract.ItemsTable.CONTENT_URI,        // URI of items table
                PROJECTION,                        // Projection to return
                selectionClause,
                selectionArgs,
                null
        );
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The only place refreshItem is set; startRefreshing and stopRefreshing swap its action
        // view.
        refreshItem = menu.findItem(R.id.refresh);
        if (refreshPending) {
            startRefreshing();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected abstract Intent getUpIntent();

    public abstract int getThemeResId();

    @Override
    public void onLoadFinished(android.support.v4.content.Loader loader, final Object dataObj) {
        final Cursor data = (Cursor) dataObj;

        // The asynchronous load is complete and the data is in a cursor
        switch (loader.getId()) {
            // Only loader id 1 is created, in onCreate.
            case 1:
                // The Loader has finished retrieving data
                swapCursor(data);
                break;
        }
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader loader) {
        // The data is no longer valid
        // No longer need the cursor reference for this loader
        swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                // Refresh feed
                loadFeed(true);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (startReceiver != null) {
            unregisterReceiver(startReceiver);
            startReceiver = null;
        }

        // Pause receiving data from the RssService
        unregisterResponseReceiver();

        // Also calls onFeedStopped, so subclasses are told on every pause even when no fetch ran.
        stopRefreshing();

        stopService(new Intent(this, RssService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registers again after onPause removed the receiver, then checks whether the feed is due
        // for a fetch.
        registerStartReceiver();

        // Fetch feed from RSS feed
        loadFeed(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Listens for FEED_STARTING broadcasts and starts the spinner only when the URL extra matches
     * feedUrl.
     */
    public class RSSStartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String url = intent.getStringExtra("URL");
            if (url != null && url.equals(feedUrl)) {
                startRefreshing();
            }
        }
    }

    protected final void unregisterResponseReceiver() {
        if (responseReceiver != null) {
            unregisterReceiver(responseReceiver);
            responseReceiver = null;
        }
    }

    /**
     * Replaces the refresh item's view with a ProgressBar; before the menu exists it only records
     * refreshPending.
     */
    protected final void startRefreshing() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshItem, new android.widget.ProgressBar(this));
            refreshPending = false;
        } else {
            // The menu is not created yet; start once it is
            refreshPending = true;
        }
    }

    /**
     * Restores the item's normal view, notifies the subclass and clears any pending start, so a
     * spinner queued before the menu existed is dropped.
     */
    protected final void stopRefreshing() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshItem, null);
        }
        onFeedStopped();
        refreshPending = false;
    }
}
