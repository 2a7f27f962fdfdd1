package com.mivorio.dev888258.app1051148;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Builds the intents that move between the app's screens
 */
public final class ActivityIntents {

    private ActivityIntents() {
    }

    /**
     * An intent that returns to the given screen, reusing it when it is already in the task
     */
    public static Intent createIntent(final Context context, final Class<?> activityClass) {
        final Intent intent = new Intent(context, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * Identifies a feed list by the title resource the manifest gives it; 0 when it has none
     */
    public static int resolveFeedListId(final Activity activity) {
        try {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).labelRes;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The title of the feed list with the given id, or "" for an unknown list
     */
    public static String resolveFeedListTitle(final Context context, final int feedListId) {
        return feedListId == 0 ? "" : context.getString(feedListId);
    }
}
