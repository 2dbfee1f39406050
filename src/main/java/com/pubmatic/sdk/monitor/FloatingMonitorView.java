/*
 * The constructor does all the building: it inflates the monitor layout, styles the rounded button
 * and oval close control, positions the panel and attaches the overlay to the activity's content
 * view. The panel's touch listener drags it with the finger in raw screen coordinates and reports
 * a click when it is released near where it started. The close control detaches the overlay, then
 * notifies the listener.
 */
package com.pubmatic.sdk.monitor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.weerplaza.app.R;
import util.DensityUtils;

/**
 * Full-screen overlay placed over the activity content that holds a draggable monitor button
 * with a close control.
 */
public class FloatingMonitorView extends RelativeLayout implements View.OnTouchListener {

    interface FloatingMonitorListener {

        void onCloseRequested();

        void onFloatingButtonClicked();

    }

    /**
     * Difference between the panel position and the raw finger position at touch down, kept while
     * dragging so the panel stays at the same spot under the finger.
     */
    float dragOffsetX;
    float dragOffsetY;
    /**
     * Panel position at touch down, compared with its position at release.
     */
    float downX;
    float downY;
    Point startPosition;

    @NonNull
    RelativeLayout monitorView;

    @Nullable
    private FloatingMonitorListener listener;
    private ViewGroup contentView;

    public FloatingMonitorView(Activity activity, Point startPosition) {
        super(activity);
        this.startPosition = startPosition;
        this.contentView = activity.findViewById(android.R.id.content);
        buildView();
    }

    private void buildView() {
        // Inflated without a parent, so the layout params come from addView below.
        monitorView = (RelativeLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pob_monitor_view, null);

        Button floatingMonitorButton = monitorView.findViewById(R.id.pob_monitor_floating_btn);

        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(DensityUtils.dpToPx(16));
        shape.setColor(getResources().getColor(R.color.pob_monitor_background));
        floatingMonitorButton.setBackground(shape);
        Button closeButton = monitorView.findViewById(R.id.pob_monitor_close_btn);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                contentView.removeView(FloatingMonitorView.this);
                if(listener != null) listener.onCloseRequested();
            }
        });
        GradientDrawable shapeClose = new GradientDrawable();
        shapeClose.setShape(GradientDrawable.OVAL);
        shapeClose.setColor(getResources().getColor(R.color.pob_monitor_close_background));
        closeButton.setBackground(shapeClose);

        // Applied before layout, so they act as offsets from the panel's laid-out place; (0, 0)
        // adds none, leaving it where the alignment rules put it.
        monitorView.setX(startPosition.x);
        monitorView.setY(startPosition.y);

        monitorView.setOnTouchListener(this);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // (0, 0) stands for no stored position, so the panel goes 80 dp from the right and 100 dp
        // from the bottom; a panel dragged exactly to the top-left corner also reopens there.
        boolean isInitialPositionEmpty = startPosition.x == 0 && startPosition.y == 0;

        if (isInitialPositionEmpty) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.rightMargin = DensityUtils.dpToPx(80);
            layoutParams.bottomMargin = DensityUtils.dpToPx(100);
        }

        addView(monitorView, layoutParams);

        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Added last, so the overlay is drawn above the existing content children.
        contentView.addView(this, parentParams);
    }

    public Point getTouchPointLocation() {
        Point point = new Point();
        point.set((int)monitorView.getX(), (int)monitorView.getY());
        return point;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = v.getX();
                downY = v.getY();
                // E.g. a panel at x 100 touched at raw x 340 gives an offset of -240; moving the
                // finger to 400 puts the panel at 160.
                dragOffsetX = downX - event.getRawX();
                dragOffsetY = downY - event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                v.setY(event.getRawY() + dragOffsetY);
                v.setX(event.getRawX() + dragOffsetX);
                break;
            case MotionEvent.ACTION_UP:
                float gestureX = v.getX();
                float gestureY = v.getY();
                // Measures how far the panel, which follows the finger, moved since touch down; 20
                // is in pixels, so moves of 15 and 5 count as a click and 25 does not.
                float xDiff = Math.abs(gestureX - downX);
                float yDiff = Math.abs(gestureY - downY);
                // Barely moved since touch down: treat as a click
                if (xDiff <= 20f && yDiff <= 20f) {
                    if(listener != null) listener.onFloatingButtonClicked();
                }
                break;
            default:
                // Other actions, cancel included, are not consumed.
                return false;
        }
        return true;
    }

    public void setListener(@Nullable FloatingMonitorListener listener) {
        this.listener = listener;
    }

}
