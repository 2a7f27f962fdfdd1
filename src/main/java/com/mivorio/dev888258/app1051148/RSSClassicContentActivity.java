/*
 * Shows the items of one channel as swipeable pages, one RSSContentFragment per cursor row, built
 * on the intent extras, loader and pager set up by RSSContentActivity. Each page gets the title,
 * link, body text and publish time relative to now, and the options menu shown depends on the
 * current page's link.
 */
package com.mivorio.dev888258.app1051148;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import java.util.Date;

/**
 * Loads page-by-page content from the device's database to fill the activity's viewpager
 */

public class RSSClassicContentActivity extends RSSContentActivity {

    /**
     * Prepare to receive extras
     */
    @Override
    protected final void onExtrasRead(final Bundle extras) {
        // This class does not use any custom extras
    }

    /**
     * Setup the layout for display
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.rss_details_main);
    }

    /**
     * Finds the pager on the content view
     */

    @Override
    protected final ViewPager createPager() {
        // The layout's pager view must be a WebViewPager, or this cast throws.
        return (WebViewPager) findViewById(R.id.pager);
    }

    /**
     * Creates a class-specific pager adapter for loading the content view items by page
     */
    @Override
    protected final CursorFragmentAdapter createAdapter() {
        return new ClassicContentAdapter(this, getSupportFragmentManager());
    }

    public final class ClassicContentAdapter extends CursorFragmentAdapter {

        public ClassicContentAdapter(final Context context, final FragmentManager fragmentManager) {
            super(context, fragmentManager);
        }

        @Override
        public final Fragment createFragment(final Cursor cursor) {
            final String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            final String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));

            // The body falls back from content to description to summary, ending at an empty
            // string.
            final String content = getContentText(cursor);

            // Stays empty when pubdate is missing, empty or unparsable, so the page shows no date.
            String dateString = "";
            final String date = cursor.getString(cursor.getColumnIndexOrThrow("pubdate"));
            if (date != null && !date.equals("")) {
                final Date compareDate = DateFormatUtils.parseTimestamp(date);

                if (compareDate != null) {
                    final java.util.Date currentDate = new java.util.Date();
                    // Relative to the moment this fragment is created, not when the page is later
                    // shown.
                    dateString = DateFormatUtils.formatRelative(compareDate, currentDate);
                }
            }

            // openLinkInApp is the outer activity's value from the OPEN_LINK_IN_APP extra.
            return RSSContentFragment.newInstance(title, link, content, dateString, openLinkInApp);
        }
    }

    @Override
    protected final int getOptionsMenuResId() {
        // With no cursor, no pager or a current page out of range, the link stays empty and the
        // menu without refresh is used.
        String initialLink = "";
        final Cursor cursor = pagerAdapter.getCursor();
        if (cursor != null && pager != null && cursor.moveToPosition(pager.getCurrentItem())) {
            initialLink = cursor.getString(cursor.getColumnIndexOrThrow("link"));
        }

        // The refresh menu appears only when links open in the app and the current page has a
        // link, and the check is repeated each time onCreateOptionsMenu runs.
        return (openLinkInApp && initialLink != null && !initialLink.equals("")) ? R.menu.rss_content_options_menu : R.menu.rss_content_options_menu_no_refresh;
    }

    @Override
    protected boolean isParentReachable() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return new String[] { };
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "RSS Content";
    }
}
