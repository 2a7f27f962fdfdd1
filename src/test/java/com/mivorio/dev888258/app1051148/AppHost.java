/*
 * Drives the app like a user from a single JUnit test and prints what each screen shows to
 * standard output. start launches the stub feed server, builds the activity the manifest lists as
 * launcher and prints its rows. When the feed and photo system properties are at least 1, it
 * clicks that row or grid cell, runs the RssService starts this causes, and waits through
 * AppDriver.idleUntil for the next screen to fill. The helpers below find the current pager page
 * and its photo and check the grid thumbnails. The server is stopped in finally, even after an
 * early return.
 */
package com.mivorio.dev888258.app1051148;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README): serves the stub feeds, starts the launcher activity of the
 * manifest under Robolectric, taps what -Dfeed and -Dphoto name, runs the services the app starts
 * and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        final Process server = AppDriver.serveStubFeeds();
        try {
            final Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // This takes the first launcher activity in the app's own package, and get(0) throws
            // when there is none.
            final String launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
            final Activity home = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), main).setup().get();
            final ListView list = (ListView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
            System.out.println("== " + home.getTitle());
            for (int i = 0; i < list.getCount(); i++) {
                System.out.println("  " + (i + 1) + ". " + list.getItemAtPosition(i));
            }

            // Integer.getInteger reads a system property, so -Dfeed=2 gives 2, while an absent or
            // non-numeric value gives 0 and the run ends after the home list.
            final int feed = Integer.getInteger("feed", 0);
            if (feed < 1) {
                return;
            }
            // Feed numbers are 1-based, so feed=2 clicks list position 1.
            list.performItemClick(null, feed - 1, feed - 1);
            final Intent feedIntent = shadowOf(home).getNextStartedActivity();
            final Activity feedScreen = Robolectric.buildActivity(
                    Class.forName(feedIntent.getComponent().getClassName()).asSubclass(Activity.class), feedIntent).setup().get();
            final int fetches = AppDriver.runStartedServices();
            final RecyclerView grid = (RecyclerView) feedScreen.findViewById(R.id.recycler_view);
            // This waits until the grid has a cell and every visible thumbnail has a drawable; the
            // result is ignored, so after 10 s the grid is printed as it stands.
            AppDriver.idleUntil(() -> grid.getChildCount() > 0 && photosShown(grid));
            System.out.println("== " + feedScreen.getTitle() + " (feed fetches: " + fetches + ")");
            for (int i = 0; i < grid.getChildCount(); i++) {
                final View cell = grid.getChildAt(i);
                System.out.println("  [" + (i + 1) + "] " + ((TextView) cell.findViewById(R.id.title)).getText()
                        + "  " + describe(((ImageView) cell.findViewById(R.id.thumbnail)).getDrawable())
                        + "  [" + ((TextView) cell.findViewById(R.id.share)).getText() + "]");
            }

            final int photo = Integer.getInteger("photo", 0);
            if (photo < 1) {
                return;
            }
            grid.getChildAt(photo - 1).performClick();
            final RSSPhotoContentActivity details = AppDriver.startNext(feedScreen, RSSPhotoContentActivity.class);
            // This waits until the current page's view is built and its photo has a drawable.
            AppDriver.idleUntil(() -> shownPage(details) != null && photoOf(shownPage(details)) != null);
            // getCurrentItem is 0-based, so 1 is added to print it in the same 1-based form as the
            // -Dphoto number.
            System.out.println("== " + details.getTitle() + " (photo " + (details.pager.getCurrentItem() + 1)
                    + " of " + details.pagerAdapter.getCount() + ")");
            System.out.println("  " + describe(photoOf(shownPage(details))));
        } finally {
            // stopServing does nothing with null, which serveStubFeeds returns when a server
            // already listened, so that server keeps running.
            AppDriver.stopServing(server);
        }
    }

    private static View shownPage(final RSSPhotoContentActivity details) {
        // pageAt gives null until the page's view exists, so callers see null rather than an
        // unbuilt page.
        final Fragment page = AppDriver.pageAt(details.pagerAdapter, details.pager.getCurrentItem());
        return page == null ? null : page.getView();
    }

    private static Drawable photoOf(final View page) {
        return ((ImageView) page.findViewById(R.id.photo)).getDrawable();
    }

    private static boolean photosShown(final RecyclerView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * A bitmap is described by its size, for example "(photo 640x480)", another drawable by its
     * class name, and null as "(no photo)".
     */
    private static String describe(final Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return "(photo " + ((BitmapDrawable) drawable).getBitmap().getWidth() + "x" + ((BitmapDrawable) drawable).getBitmap().getHeight() + ")";
        }
        return drawable == null ? "(no photo)" : "(" + drawable.getClass().getSimpleName() + ")";
    }
}
