package com.mivorio.dev888258.app1051148;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

public abstract class RSSContentActivity extends MivorioActivity implements LoaderManager.LoaderCallbacks,
        ViewPager.OnPageChangeListener {
    /**
     * These defaults apply only when there are no extras. With extras, missing keys give channelId
     * -1 and position 0.
     */
    private long channelId = 0;
    private int position = -1;

    private boolean onlyShowInFeed = false;

    protected ViewPager pager;
    protected CursorFragmentAdapter pagerAdapter;

    String title = "";
    boolean openLinkInApp = false;

    private boolean admobSuppressed;
    private boolean adsSuppressed;

    private Intent upIntent;

    int selectedIndex = -1;

    /**
     * Returns the first non-empty value of content, description and summary, and never returns
     * null. An empty summary comes back as "".
     */
    protected static String getContentText(final Cursor cursor) {
        String contentText = cursor.getString(cursor.getColumnIndexOrThrow("content"));
        if (contentText == null || contentText.equals("")) {
            contentText = cursor.getString(cursor.getColumnIndexOrThrow("description"));
        }
        if (contentText == null || contentText.equals("")) {
            contentText = cursor.getString(cursor.getColumnIndexOrThrow("summary"));
            if (contentText == null) {
                contentText = "";
            }
        }
        return contentText;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return title;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Called when the activity is starting.  This is where most initialization
     * should go: calling {@link #setContentView} to inflate the
     * activity's UI, using {@link #findViewById} to programmatically interact
     * with widgets in the UI, calling
     * {@link #managedQuery(android.net.Uri, String[], String, String[], String)} to retrieve
     * cursors for data being displayed, etc.
     * <p/>
     * <p>You can call {@link #finish} from within this function, in
     * which case onDestroy() will be immediately called without any of the rest
     * of the activity lifecycle ({@link #onStart}, {@link #onResume},
     * {@link #onPause}, etc) executing.
     * <p/>
     * <p><em>Derived classes must call through to the super class's
     * implementation of this method.  If they do not, an exception will be
     * thrown.</em></p>
     *
     * @param savedInstanceState If the activity is being re-initialized after
     *                           previously being shut down then this Bundle contains the data it most
     *                           recently supplied in {@link #onSaveInstanceState}.  <b><i>Note: Otherwise it is null.</i></b>
     * @see #onStart
     * @see #onSaveInstanceState
     * @see #onRestoreInstanceState
     * @see #onPostCreate
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            position = extras.getInt("POSITION", 0);
            channelId = extras.getLong("CHANNELID", -1);
            title = extras.getString("FEED_LIST_ACTIVITY_TITLE");
            openLinkInApp = extras.getBoolean("OPEN_LINK_IN_APP", false);
            admobSuppressed = extras.getBoolean("SUPPRESS_ADMOB", false);
            adsSuppressed = extras.getBoolean("SUPPRESS_ADS", false);

            upIntent = extras.getParcelable("UP_INTENT");

            onlyShowInFeed = extras.getBoolean("ONLY_SHOW_ITEMS_IN_FEED", false);

            onExtrasRead(extras);
        }

        // FEED_LIST_ACTIVITY_TITLE may be absent, so setToolbarTitle always receives a non-null
        // string.
        if (title == null) {title = ""; }

        setToolbarTitle(title);

        // Locate and configure PageView
        pager = createPager();
        // Keeps two pages alive on each side of the current one.
        pager.setOffscreenPageLimit(2);

        // Set PageViewer's adapter to provide fragments
        pagerAdapter = createAdapter();
        // The adapter must exist before initLoader, because onLoadFinished swaps the cursor into
        // it and onLoaderReset uses it without a check.
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // Loader id 1 matches the case in onLoadFinished.
        getSupportLoaderManager().initLoader(1, null, this);

        // SUPPRESS_ADS skips the banner entirely; SUPPRESS_ADMOB is passed through to AdLoader.
        if (!adsSuppressed) {
            AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdSlots.CONTENT_BANNER, admobSuppressed);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        if (!adsSuppressed) {
            AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdSlots.CONTENT_BANNER, admobSuppressed);
        }
    }

    @Override
    public void onPageScrollStateChanged(final int state) {

    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(final int position) {
    }

    public void onClick(final View v) {

    }

    abstract protected int getOptionsMenuResId();

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(getOptionsMenuResId(), menu);

        MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
        if (shareItem != null) {
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (upIntent != null) {
                    IntentLauncher.launch(this, upIntent);
                    return true;
                }
                // Without an up intent the base class goes up
                return super.onOptionsItemSelected(item);

            case R.id.share:
                Intent shareIntent = null;

                // The item under the current page supplies the share text. For example, title
                // "Rain" gives "Rain: " followed by the link, and an empty title shares the link
                // alone. Nothing is shared when the cursor is empty or not yet loaded.
                int selected = pager.getCurrentItem();
                final Cursor cursor = pagerAdapter.getCursor();
                if (selected >= 0 && cursor != null && cursor.getCount() > 0) {
                    cursor.moveToPosition(selected);
                    final String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                    final String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));

                    // Add data to the intent, the receiving app will decide what to do with it.
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    String shareText = title == null ? "" : title;
                    if (!shareText.equals("")) {
                        shareText += ": ";
                    }
                    shareText += link;
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                }
                if (shareIntent != null) {
                    // Sent directly, without a chooser.
                    startActivity(shareIntent);
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Callback for when a loader is finished loading
     *
     * @param loader handle to loader
     * @param dataObj loaded data
     */
    @Override
    public void onLoadFinished(final android.support.v4.content.Loader loader, final Object dataObj) {
        final Cursor data = (Cursor) dataObj;
        switch (loader.getId()) {
            case 1:
                // The Loader has finished retrieving data. A later load, after the items
                // changed, keeps the page the user is on.
                if (pagerAdapter != null && pagerAdapter.getCursor() != null && pager != null) {
                    position = pager.getCurrentItem();
                }
                if (pagerAdapter != null) {
                    pagerAdapter.swapCursor(data);
                }
                if (pager != null) {
                    pager.setCurrentItem(position, false);
                    onPageSelected(position);
                }
                break;
        }
    }

    /**
     * Called when a loader is being reset. onLoadFinished() should no longer be called after this
     *
     * @param loader handle to loader
     */
    @Override
    public void onLoaderReset(final android.support.v4.content.Loader loader) {
        // pagerAdapter is set in onCreate before the loader is initialised.
        pagerAdapter.swapCursor(null);
    }

    /**
     * Creates a loader to asynchronously query content resolver and retrieve data
     *
     * @param id   identifies which loader to use
     * @param args for creating loader
     * @return the created loader
     */
    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // Creates a new loader after the initLoader() call
        // Projection contains the columns we want
        final String[] projection =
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
        final String channelIdStr = Long.toString(channelId);
        String selectionClause = "channel_id = ?";
        String[] selectionArgs = {channelIdStr};
        // When ONLY_SHOW_ITEMS_IN_FEED is set and a refresh date is stored for this channel, only
        // items whose last_update is at or after it are shown. With no stored date, every item of
        // the channel is listed. The comparison is made on the stored strings.
        if (onlyShowInFeed) {
            // Entries are keyed by the channel id written as a decimal string.
            final SharedPreferences sharedPref = getSharedPreferences("com.mivorio.dev888258.app1051148.RssRefreshDates", MODE_PRIVATE);
            final String lastRefreshDateStr = sharedPref == null ? null : sharedPref.getString(channelIdStr, null);
            if (lastRefreshDateStr != null) {
                selectionClause += " AND last_update >= ?";
                selectionArgs = new String[] { channelIdStr, lastRefreshDateStr };
            }
        }

        return new android.support.v4.content.CursorLoader(
                this,  // Parent activity context
                FeedContract.ItemsTable.CONTENT_URI,        // URI for single table
                projection,                        // Projection to return
                selectionClause,
                selectionArgs,
                null
        );
    }

    /**
     * Lets subclasses read their own extras from the intent
     */
    protected abstract void onExtrasRead(final Bundle extras);

    protected abstract CursorFragmentAdapter createAdapter();

    protected abstract ViewPager createPager();
}
