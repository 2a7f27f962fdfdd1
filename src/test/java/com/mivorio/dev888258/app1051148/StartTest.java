/*
 * Checks the app's entry points: the launcher intent resolves to Activity000, whose list of feeds
 * opens the chosen feed screen, and the up button of a feed screen returns to Activity000 and
 * finishes the feed.
 */
package com.mivorio.dev888258.app1051148;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theLauncherListsTheFeedsAndOpensTheChosenOne() {
        final Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(Activity000.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name);
        final Activity000 home = Robolectric.buildActivity(Activity000.class, main).setup().get();
        // The list is the first child of the content view and holds 10 feed names.
        final ListView list = (ListView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(10, list.getCount());
        assertEquals("Sunsets", list.getItemAtPosition(5));

        // Position 5 is Sunsets, the feed that Rss99834 shows.
        list.performItemClick(null, 5, 5);

        assertEquals(Rss99834.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void upFromAFeedReturnsHome() {
        final Rss99893 feed = Robolectric.buildActivity(Rss99893.class).setup().get();
        // The action bar must show the up affordance before up is pressed.
        assertTrue((feed.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        assertTrue(feed.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));

        assertEquals(Activity000.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
        // Going up starts the home screen and also finishes the feed screen.
        assertTrue(feed.isFinishing());
    }
}
