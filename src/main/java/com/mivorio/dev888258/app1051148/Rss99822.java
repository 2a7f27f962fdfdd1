/*
 * Displays one RSS feed as a photo grid by answering the hooks of RSSActivityBase. String
 * resources for this class give the feed URL and title, and the other overrides supply a theme,
 * grid sizing values, an aspect-ratio adapter and the detail activity for a tapped item. onCreate
 * finds the optional swipe container and routes its pull gesture to loadFeed(true); onFeedStarting
 * and onFeedStopped toggle its spinner around each load. Every instance of the class shares the
 * two static fields.
 */
package com.mivorio.dev888258.app1051148;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

/**
 * Activity to show the photos of an RSS feed
 */
public class Rss99822 extends RSSActivityBase
{
  /**
   * Null until onCreate finds swipe_container, and null for good when the layout lacks it; every
   * use checks first.
   */
  private SwipeRefreshLayout swipeRefresh;
  private final boolean useSwipe = true;
  private final boolean useCache;
  private final boolean useLegacy;
  private boolean allowRefresh = true;
  private boolean showIndicator = true;

  // A reachability checker for this activity
  private static MivorioActivity.ReachabilityChecker reachabilityChecker = new MivorioActivity.ReachabilityChecker();

  // The default itemBindingUtils object for this class
  private static DefaultItemBindingUtils defaultBindingUtils;

  public Rss99822()
  {
    useCache = true;
    useLegacy = false;
  }

  @Override
  public final int getThemeResId()
  {
    return R.style.ActivityTheme_Rss99822;
  }

  @Override
  protected final Intent getUpIntent()
  {
    return ActivityIntents.createIntent(this, Rss99822.class);
  }

  @Override
  protected final Class<?> getDetailActivityClass()
  {
    return RSSPhotoContentActivity.class;
  }

  @Override
  protected final int getLinkMode()
  {
    return RSSActivityBase.LinkOpenMode.EXTERNAL_DETAIL;
  }

  @Override
  protected final String getActivityTitleName()
  {
    return getString(R.string.Rss99822_activity_title);
  }

  @Override
  protected final String getFeedUrl()
  {
    return getString(R.string.Rss99822_rss_feed_url);
  }

  @Override
  public String[] getParentClassNamesArray()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected final String getActivityTypeName()
  {
    return "RSS Photo Feed";
  }

  @Override
  protected final void onFeedStarting()
  {
    // The guard covers layouts without swipe_container as well as a load starting before onCreate
    // has run the lookup.
    if (swipeRefresh != null)
      swipeRefresh.setRefreshing(true);
  }

  @Override
  protected final void onFeedStopped()
  {
    if (swipeRefresh != null)
      swipeRefresh.setRefreshing(false);
  }

  @Override
  protected final void prepareDetailIntent(Intent intent)
  {
    intent.putExtra("PHOTO_WALLPAPER", true);
    // Extras for the intent that opens RSSPhotoContentActivity; the keys must match those the
    // detail screen reads.
    intent.putExtra("PHOTO_DOWNLOAD", true);
    intent.putExtra("PHOTO_TEXT", false);
  }

  @Override
  protected boolean isParentReachable()
  {
    return reachabilityChecker.isReachable(this, "material");
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    // This and the next two overrides only forward to the base class and add no state of their
    // own.
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
  }

  @Override
  protected int getLayoutStyle()
  {
    return 1;
  }

  @Override
  public ItemBindingUtils getItemBindingUtils()
  {
    // Built on the first call and then shared by every instance, because the field is static.
    if (defaultBindingUtils == null)
      defaultBindingUtils = new DefaultItemBindingUtils();
    return defaultBindingUtils;
  }

  @Override
  protected int getDecorationType()
  {
    return 1;
  }

  @Override
  protected float getDecorationSize()
  {
    return 4f;
  }

  @Override
  protected float getLayoutMinSpanSize()
  {
    // Grid values read by the base class: minimum span size 180, at least 4 spans, 2 columns, up
    // to 5 spans in landscape and 4 in portrait.
    return 180f;
  }

  @Override
  protected int getLayoutMinSpans()
  {
    return 4;
  }

  @Override
  protected int getLayoutColumns()
  {
    return 2;
  }

  @Override
  protected int getLayoutMaxSpansLandscape()
  {
    return 5;
  }

  @Override
  protected int getLayoutMaxSpansPortrait()
  {
    return 4;
  }

  @Override
  protected float getLayoutMaxSpanSize()
  {
    return 0;
  }

  @Override
  protected boolean getLayoutMatchNaturalSpanSize()
  {
    return true;
  }

  @Override
  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }

  @Override
  protected RecyclerView.Adapter createAdapter()
  {
    // The activity itself is all three leading parameters; "16:9" sets the ratio used for each
    // item.
    return new AspectRatioAdapter(this, this, this, "16:9");
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.rss_list_options_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setToolbarTitle(R.string.Rss99822_activity_title);

    // See if we have a refresh control?
    swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
    // Done after super.onCreate; when the layout has no swipe_container the lookup gives null and
    // no listener is attached.
    if (swipeRefresh != null)
    {
      // Yes, so initialise it
      // Setup swipe container
      swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
      {
        @Override
        public final void onRefresh()
        {
          // Reloads through loadFeed; onFeedStopped hides the spinner when the load ends.
          loadFeed(true);
        }
      });
    }
  }

  @Override
  protected void setContentView()
  {
    // Supplies photo_feed_main, the layout onCreate searches for swipe_container.
    setContentView(R.layout.photo_feed_main);
  }
}
