package com.mivorio.dev888258.app1051148;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the photo screen, whose pages show photos loaded through Volley
 */
public class VolleyImageViewPager extends ViewPager {

    public VolleyImageViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
