package com.mivorio.dev888258.app1051148;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the article screen, whose pages are web views
 */
public class WebViewPager extends ViewPager {

    public WebViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
