/*
 * Builds the start screen in code: a ListView whose rows are the feed titles, read from string
 * resources in the order of FEED_TITLES. A tap on row n starts the activity at index n of FEEDS.
 * The two arrays are matched only by index, so they must keep the same length and order.
 */
package com.mivorio.dev888258.app1051148;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The start screen: lists the feeds by title and opens the one chosen
 */
public class Activity000 extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Indexed by list position in onItemClick; entry i must be the screen whose title is
     * FEED_TITLES[i].
     */
    private static final Class<?>[] FEEDS = {
        Rss99806.class, Rss99808.class, Rss99819.class, Rss99822.class, Rss99829.class,
        Rss99834.class, Rss99835.class, Rss99863.class, Rss99892.class, Rss99893.class
    };

    private static final int[] FEED_TITLES = {
        R.string.Rss99806_activity_title, R.string.Rss99808_activity_title, R.string.Rss99819_activity_title,
        R.string.Rss99822_activity_title, R.string.Rss99829_activity_title, R.string.Rss99834_activity_title,
        R.string.Rss99835_activity_title, R.string.Rss99863_activity_title, R.string.Rss99892_activity_title,
        R.string.Rss99893_activity_title
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ArrayAdapter needs strings, so each title resource is resolved once here, giving one row
        // per entry of FEED_TITLES.
        final String[] titles = new String[FEED_TITLES.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getString(FEED_TITLES[i]);
        }
        final ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // position is the row index of the adapter built from FEED_TITLES, so tapping the third
        // row, position 2, starts Rss99819.
        startActivity(new Intent(this, FEEDS[position]));
    }
}
