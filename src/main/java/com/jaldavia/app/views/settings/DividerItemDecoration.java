/*
 * Draws a thin divider line below each visible row of one chosen view type, on top of the
 * RecyclerView's content. Rows take no extra space; the line is painted over them after they are
 * drawn.
 */
package com.jaldavia.app.views.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import nl.weerplaza.app.R;

/**
 * Adds a divider to the recyclerview with the specified view type
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Colour and stroke width are set once in the constructor and reused for every line drawn.
     */
    private Paint dividerPaint = new Paint();
    private final int dividerHeight;
    private int viewType;

    public DividerItemDecoration(Context context, int viewType) {
        this.viewType = viewType;
        // One density-independent pixel converted to device pixels and truncated by the cast; at
        // density 2.0 this gives 2, at 1.5 it gives 1.
        dividerHeight = (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
        dividerPaint.setColor(ContextCompat.getColor(context, R.color.list_divider));
        dividerPaint.setStrokeWidth(dividerHeight);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Zero offsets mean no gap is reserved, so the divider overlaps the bottom edge of the row
        // above it.
        outRect.set(0, 0, 0, 0);
        int itemType = parent.getChildViewHolder(view).getItemViewType();
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The cast requires the RecyclerView to use a LinearLayoutManager; any other layout
        // manager throws ClassCastException here.
        LinearLayoutManager mLayoutManager = (LinearLayoutManager) parent.getLayoutManager();

        int firstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition();
        // Iterates from the first to the last visible item, excluding the last one, so the
        // bottom-most item gets no divider.
        int lastVisiblePosition = mLayoutManager.findLastVisibleItemPosition();

        for (int i=firstVisiblePosition;i < lastVisiblePosition; i++) {
            // Layout positions come from the layout manager, so the holder is looked up by layout
            // position, not adapter position.
            RecyclerView.ViewHolder holder = parent.findViewHolderForLayoutPosition(i);
            if (holder.getItemViewType() == viewType) {
                // Save and restore keep each translation local, so the next row's line is not
                // offset by this one.
                c.save();
                // Translate canvas to the bottom of item view
                c.translate(0, holder.itemView.getBottom());
                // Draw line
                c.drawLine(0, 0, holder.itemView.getWidth(), 0, dividerPaint);
                c.restore();
            }
        }

        super.onDrawOver(c, parent, state);
    }

}
