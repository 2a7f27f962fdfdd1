package com.mivorio.dev888258.app1051148;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of every screen: applies the theme, lays out the content and sets up the action bar with
 * an Up arrow that leads to the screen's parent.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * Tells whether the parent screen of an activity can be reached through Up.
     */
    public static class ReachabilityChecker {
        /**
         * The parent is reachable when the first class the activity names as its parent is a
         * screen of this app. The style names the look of the Up arrow and does not change the
         * answer.
         */
        public boolean isReachable(final MivorioActivity activity, final String style) {
            final String[] parents = activity.getParentClassNamesArray();
            if (parents == null || parents.length == 0) {
                return false;
            }
            final Intent parentIntent = new Intent().setClassName(activity, parents[0]);
            return parentIntent.resolveActivity(activity.getPackageManager()) != null;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // A screen opened from a feed takes that feed's theme
        final int themeResId = getIntent().getIntExtra("ThemeResourceId", 0);
        if (themeResId != 0) {
            setTheme(themeResId);
        }
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);

        setContentView();

        final ActionBar actionBar = getSupportActionBar();
        if (isToolbarEnabled() && actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final String[] parents = getParentClassNamesArray();
        if (item.getItemId() == android.R.id.home && parents.length > 0) {
            final Intent parentIntent = new Intent().setClassName(this, parents[0]);
            parentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(parentIntent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected final void setToolbarTitle(final String title) {
        setTitle(title);
    }

    protected final void setToolbarTitle(final int titleResId) {
        setTitle(titleResId);
    }

    /**
     * The style laid over the theme of a detail screen
     */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /**
     * Called when a banner may be loaded after the screen has settled
     */
    public void onDelayedAdLoad() {
    }

    /**
     * Lays out the screen's content
     */
    protected abstract void setContentView();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isParentReachable();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isToolbarEnabled();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();
}
