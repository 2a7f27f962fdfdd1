package com.mivorio.dev888258.app1051148;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * A panel at the bottom of its parent that slides into view and out of it
 */
public class SlidingPanel extends LinearLayout {

    public SlidingPanel(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void showPanel(final boolean visible, final boolean animate) {
        final boolean shown = getVisibility() == VISIBLE;
        if (animate && visible != shown) {
            // Slides up from below its own bottom edge, or back down below it
            final Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, visible ? 1f : 0f, Animation.RELATIVE_TO_SELF, visible ? 0f : 1f);
            slide.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            startAnimation(slide);
        }
        setVisibility(visible ? VISIBLE : GONE);
    }
}
