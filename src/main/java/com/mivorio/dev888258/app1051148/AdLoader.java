package com.mivorio.dev888258.app1051148;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Ad stand-in: no ad network is part of this build, so no banner is ever loaded and the banner
 * space is taken away.
 */
public final class AdLoader {

    private AdLoader() {
    }

    public static void loadBanner(final Activity activity, final LinearLayout layout) {
        loadBanner(activity, layout, AdConfig.AdSlots.CONTENT_BANNER, false);
    }

    public static void loadBanner(final Activity activity, final LinearLayout layout, final String slot, final boolean suppressAdmob) {
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }
    }
}
