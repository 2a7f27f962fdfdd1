package com.mivorio.dev888258.app1051148;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Pages through the rows of a cursor, one fragment a row. Keeps the pages the pager holds with
 * their positions.
 */
public abstract class CursorFragmentAdapter extends FragmentStatePagerAdapter {

    private Cursor cursor;
    private final Map<Object, Integer> fragments = new HashMap<>();

    public CursorFragmentAdapter(final Context context, final FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Builds the page of the row the cursor stands on
     */
    public abstract Fragment createFragment(final Cursor cursor);

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Shows the rows of the given cursor; every held page is built again
     */
    public void swapCursor(final Cursor newCursor) {
        cursor = newCursor;
        notifyDataSetChanged();
    }

    /**
     * Moves the cursor to the position and builds its page; null without a cursor
     */
    @Override
    public Fragment getItem(final int position) {
        if (cursor == null) {
            return null;
        }
        cursor.moveToPosition(position);
        return createFragment(cursor);
    }

    @Override
    public int getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public int getItemPosition(final Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final Object fragment = super.instantiateItem(container, position);
        fragments.put(fragment, position);
        return fragment;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        fragments.remove(object);
        super.destroyItem(container, position, object);
    }

    /**
     * The pages the pager holds, each with its position
     */
    public Set<Map.Entry<Object, Integer>> getFragmentEntries() {
        return fragments.entrySet();
    }
}
