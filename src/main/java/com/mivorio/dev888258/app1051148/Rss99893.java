/*
 * Configures one photo feed screen by overriding hooks of RSSActivityBase. The feed URL and title
 * come from this class's own string resources, items go to an AspectRatioAdapter at 16:9, and
 * detail intents target RSSPhotoContentActivity with three boolean extras. onCreate finds the
 * optional SwipeRefreshLayout and wires its pull gesture to loadFeed(true), while onFeedStarting
 * and onFeedStopped switch its spinner on and off. The binding helper and the reachability checker
 * are static, so every instance of this class shares them.
 */
package com.mivorio.dev888258.app1051148;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

public class Rss99893 extends RSSActivityBase {

    private static DefaultItemBindingUtils sharedBindingUtils;
    private static MivorioActivity.ReachabilityChecker themeChecker = new MivorioActivity.ReachabilityChecker();

    @Override
    protected final int getLinkMode() {
        return RSSActivityBase.LinkOpenMode.EXTERNAL_DETAIL;
    }

    @Override
    protected final void prepareDetailIntent(Intent intent) {
        // The keys are bare string literals, so any reader of these extras must use the same
        // spelling; wallpaper and download are on, and text is off.
        intent.putExtra("PHOTO_WALLPAPER", true);
        intent.putExtra("PHOTO_DOWNLOAD", true);
        intent.putExtra("PHOTO_TEXT", false);
    }

    @Override
    protected final String getFeedUrl() {
        return getString(R.string.Rss99893_rss_feed_url);
    }

    @Override
    protected final String getActivityTypeName() {
        return "RSS Photo Feed";
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new AspectRatioAdapter(this, this, this, "16:9");
    }

    @Override
    protected final String getActivityTitleName() {
        return getString(R.string.Rss99893_activity_title);
    }

    private SwipeRefreshLayout swipeRefresh;
    private final boolean hasPullRefresh = true;
    private final boolean hasLoadMore = true;
    private final boolean hasSearchBar = false;
    private boolean showFeedCaption = true;
    private boolean showItemCount = true;

    @Override
    protected final void onFeedStopped() {
        // The null check covers a layout without R.id.swipe_container and any call made before
        // onCreate assigns the field.
        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(false);
    }

    @Override
    protected final void onFeedStarting() {
        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(true);
    }

    @Override
    protected final Class<?> getDetailActivityClass() {
        return RSSPhotoContentActivity.class;
    }

    @Override
    protected float getDecorationSize() {
        return 4;
    }

    @Override
    protected int getDecorationType() {
        return 1;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public ItemBindingUtils getItemBindingUtils() {
        // The first call finds the field null and makes the helper; later calls from this or any
        // other instance return that same object.
        if (sharedBindingUtils == null) {
            sharedBindingUtils = new DefaultItemBindingUtils();
        }
        return sharedBindingUtils;
    }

    @Override
    protected int getLayoutColumns() {
        return 2;
    }

    @Override
    protected boolean getLayoutMatchNaturalSpanSize() {
        return true;
    }

    @Override
    protected float getLayoutMaxSpanSize() {
        return 0;
    }

    @Override
    protected int getLayoutMaxSpansLandscape() {
        return 5;
    }

    @Override
    protected int getLayoutMaxSpansPortrait() {
        return 4;
    }

    @Override
    protected float getLayoutMinSpanSize() {
        return 180f;
    }

    @Override
    protected int getLayoutMinSpans() {
        return 4;
    }

    @Override
    protected int getLayoutStyle() {
        return 1;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final Intent getUpIntent() {
        // Built for this same class rather than for a parent screen.
        return ActivityIntents.createIntent(this, Rss99893.class);
    }

    @Override
    public final int getThemeResId() {
        return R.style.ActivityTheme_Rss99893;
    }

    @Override
    protected boolean isParentReachable() {
        return themeChecker.isReachable(this, "material");
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // super.onCreate runs first so that any layout it installs exists before findViewById;
        // this method never sets a layout itself, and a null result leaves pull-to-refresh
        // unwired.
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Rss99893_activity_title);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        if (swipeRefresh != null)
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public final void onRefresh() {
                    loadFeed(true);
                }
            });
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The menu is inflated before the superclass call, so items the superclass adds follow
        // these, and the superclass's return value decides whether the menu is shown.
        getMenuInflater().inflate(R.menu.rss_list_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        // Only delegates; swipeRefresh is not saved and is found again in onCreate after the
        // activity is recreated.
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void setContentView() {
        // The photo_feed_main layout must contain R.id.swipe_container for pull-to-refresh to be
        // wired in onCreate.
        setContentView(R.layout.photo_feed_main);
    }
}
