/*
 * Feed screen built on RSSActivityBase for tests of opening items, answering every hook with a
 * fixed value except the link mode, which it reads from a static field. It uses the photo feed
 * layout with a one-column aspect-ratio adapter, opens RSSClassicContentActivity as its detail
 * screen and has no parent screen to go up to.
 */
package com.mivorio.dev888258.app1051148;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

/**
 * A feed screen whose link mode a test chooses, with no feed of its own
 */
public class LinkModeFeed extends RSSActivityBase {
    /**
     * Static, so a value set by one test stays for every later instance and test; tests set it
     * before building the activity.
     */
    static int linkMode = LinkOpenMode.IN_APP_DETAIL;

    @Override protected int getLinkMode() { return linkMode; }
    @Override protected void prepareDetailIntent(final Intent detailIntent) { }
    @Override protected String getFeedUrl() { return ""; }
    @Override protected String getActivityTypeName() { return "test"; }
    @Override protected String getActivityTitleName() { return "test"; }
    @Override protected void onFeedStopped() { }
    @Override protected void onFeedStarting() { }
    @Override protected Class<?> getDetailActivityClass() { return RSSClassicContentActivity.class; }
    /**
     * Up leads back to this same class.
     */
    @Override protected Intent getUpIntent() { return ActivityIntents.createIntent(this, LinkModeFeed.class); }
    @Override public int getThemeResId() { return R.style.AppTheme; }
    @Override protected void setContentView() { setContentView(R.layout.photo_feed_main); }
    @Override public String[] getParentClassNamesArray() { return new String[0]; }
    @Override protected boolean isParentReachable() { return false; }
    @Override protected RecyclerView.Adapter createAdapter() { return new AspectRatioAdapter(this, this, this, "1:1"); }
    @Override public ItemBindingUtils getItemBindingUtils() { return new DefaultItemBindingUtils(); }
    @Override protected int getLayoutStyle() { return 1; }
    @Override protected int getDecorationType() { return 0; }
    @Override protected float getDecorationSize() { return 0; }
    @Override protected float getLayoutMinSpanSize() { return 180f; }
    @Override protected int getLayoutMinSpans() { return 1; }
    @Override protected int getLayoutColumns() { return 1; }
    @Override protected int getLayoutMaxSpansLandscape() { return 1; }
    @Override protected int getLayoutMaxSpansPortrait() { return 1; }
    @Override protected float getLayoutMaxSpanSize() { return 0; }
    @Override protected boolean getLayoutMatchNaturalSpanSize() { return true; }
    @Override protected boolean getHandleCustomWindowColor() { return false; }
}
