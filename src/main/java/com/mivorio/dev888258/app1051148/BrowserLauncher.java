package com.mivorio.dev888258.app1051148;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a link in the app the user browses with
 */
public final class BrowserLauncher {

    private BrowserLauncher() {
    }

    /**
     * @throws android.content.ActivityNotFoundException when no app can open the link
     */
    public static void openUrl(final Context context, final String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
