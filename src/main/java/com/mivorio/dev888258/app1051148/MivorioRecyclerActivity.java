package com.mivorio.dev888258.app1051148;

import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * A list screen: the RecyclerView of the layout shown as a grid whose column count follows the
 * screen width and the layout getters of the subclass.
 */
public abstract class MivorioRecyclerActivity extends MivorioActivity {

    private RecyclerView.Adapter adapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        recyclerView.setLayoutManager(new GridLayoutManager(this, getSpanCount(metrics)));

        // Decoration type 1 puts an even gap of getDecorationSize() dp around each cell
        if (getDecorationType() == 1) {
            final int gap = Math.round(getDecorationSize() * metrics.density / 2);
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
                    outRect.set(gap, gap, gap, gap);
                }
            });
        }

        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * As many columns of at least getLayoutMinSpanSize() dp as the width holds, no fewer than
     * getLayoutColumns() and no more than the maximum for the orientation.
     */
    private int getSpanCount(final DisplayMetrics metrics) {
        final boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        final int maxSpans = landscape ? getLayoutMaxSpansLandscape() : getLayoutMaxSpansPortrait();
        final int fitting = (int) (metrics.widthPixels / metrics.density / getLayoutMinSpanSize());
        return Math.max(getLayoutColumns(), Math.min(maxSpans, fitting));
    }

    /**
     * Hands the loaded rows to the adapter; null empties the grid
     */
    protected final void swapCursor(final Cursor cursor) {
        ((AspectRatioAdapter) adapter).swapCursor(cursor);
    }

    protected abstract RecyclerView.Adapter createAdapter();

    public abstract ItemBindingUtils getItemBindingUtils();

    protected abstract int getLayoutStyle();

    protected abstract int getDecorationType();

    protected abstract float getDecorationSize();

    protected abstract float getLayoutMinSpanSize();

    protected abstract int getLayoutMinSpans();

    protected abstract int getLayoutColumns();

    protected abstract int getLayoutMaxSpansLandscape();

    protected abstract int getLayoutMaxSpansPortrait();

    protected abstract float getLayoutMaxSpanSize();

    protected abstract boolean getLayoutMatchNaturalSpanSize();

    protected abstract boolean getHandleCustomWindowColor();
}
