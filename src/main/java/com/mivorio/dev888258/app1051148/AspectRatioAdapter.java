/*
 * Feeds a RecyclerView from a cursor that the screen swaps in. Each cell is sized from a
 * width:height ratio given as text, and its views are bound through the hosting screen's
 * ItemBindingUtils. A tap reads the adapter position at click time, moves the shared cursor there
 * and passes both to the open or share listener. One Volley ImageLoader, built over the app-wide
 * bitmap cache, serves every cell.
 */
package com.mivorio.dev888258.app1051148;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Shows the rows of a cursor as cells whose height follows their width at a fixed ratio, such as
 * "16:9". A tap on a cell opens its item and the cell's share control shares it.
 */
public class AspectRatioAdapter extends RecyclerView.Adapter<AspectRatioAdapter.CellHolder> {

    public interface ItemClickListener {
        void openItem(final Cursor cursor, final int itemPosition);
    }

    public interface ItemShareListener {
        void shareItem(final Cursor cursor, final int itemPosition);
    }

    private final MivorioRecyclerActivity activity;
    private final ItemClickListener clickListener;
    private final ItemShareListener shareListener;
    /**
     * Height divided by width, used by Cell to size itself.
     */
    private final float heightPerWidth;
    private final ImageLoader imageLoader;
    /**
     * Shared by binding and click handling, so each moves it to its own position before reading.
     */
    private Cursor cursor;

    public AspectRatioAdapter(final MivorioRecyclerActivity activity, final ItemClickListener clickListener,
                              final ItemShareListener shareListener, final String aspectRatio) {
        this.activity = activity;
        this.clickListener = clickListener;
        this.shareListener = shareListener;
        // The text must be width:height. A string without a colon throws
        // ArrayIndexOutOfBoundsException at sides[1], and non-numbers throw NumberFormatException.
        // For "16:9" the parts are 16 and 9, so heightPerWidth = 9 / 16 = 0.5625.
        final String[] sides = aspectRatio.split(":");
        this.heightPerWidth = Float.parseFloat(sides[1]) / Float.parseFloat(sides[0]);
        this.imageLoader = new ImageLoader(Volley.newRequestQueue(activity), BitmapUtils.getImageCache());
    }

    public void swapCursor(final Cursor newCursor) {
        cursor = newCursor;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Without a cursor the count is 0, so onBindViewHolder, which reads the cursor, is never
        // reached then.
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public CellHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final Cell cell = new Cell(parent.getContext());
        // The item layout is inflated into the cell with attachToRoot true, so the cell stays the
        // holder's root view.
        LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_feed_item, cell, true);
        final CellHolder holder = new CellHolder(cell);
        // A tap on the cell opens its item and a tap on its share control shares it
        final View.OnClickListener onTap = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Read when the tap happens, not when the holder is made, because recycled holders
                // show other rows. It is NO_POSITION (-1) while the holder has no current row, and
                // moveToPosition(-1) returns false, so such a tap is ignored.
                final int position = holder.getAdapterPosition();
                if (cursor != null && cursor.moveToPosition(position)) {
                    // The cell and its share control use the same listener, so the id of the
                    // clicked view picks the action.
                    if (v.getId() == R.id.share) {
                        shareListener.shareItem(cursor, position);
                    } else {
                        clickListener.openItem(cursor, position);
                    }
                }
            }
        };
        cell.setOnClickListener(onTap);
        // The item layout must contain R.id.share; otherwise findViewById returns null and this
        // line throws.
        cell.findViewById(R.id.share).setOnClickListener(onTap);
        return holder;
    }

    @Override
    public void onBindViewHolder(final CellHolder holder, final int position) {
        // bindItem reads the row the cursor stands on, so the move must come first.
        cursor.moveToPosition(position);
        activity.getItemBindingUtils().bindItem(holder.itemView, cursor, imageLoader);
    }

    static final class CellHolder extends RecyclerView.ViewHolder {
        CellHolder(final View itemView) {
            super(itemView);
        }
    }

    /**
     * A cell as wide as its column and as high as the ratio gives
     */
    private final class Cell extends FrameLayout {
        Cell(final Context context) {
            super(context);
            setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        }

        @Override
        protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
            // Ignores the height the parent offers. A 360 px wide cell with ratio 0.5625 is
            // measured 203 px high (202.5 rounded).
            final int height = Math.round(MeasureSpec.getSize(widthMeasureSpec) * heightPerWidth);
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }
}
