package com.mivorio.dev888258.app1051148;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the screens that a screen opens
 */
public final class IntentLauncher {

    private IntentLauncher() {
    }

    public static void launch(final Activity activity, final Intent intent) {
        activity.startActivity(intent);
    }
}
