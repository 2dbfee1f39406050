/*
 * Linear layout that, while it holds a shadow drawable, paints it over its children as a band of
 * the drawable's intrinsic height, spanning the layout's width and starting at the anchor view's
 * bottom.
 */
package com.jaldavia.app.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ShadowLinearLayout extends LinearLayout {

  private Drawable shadowDrawable;

  private View anchorView;

  private boolean boundsDirty;

  private Rect clipBounds = new Rect();

  public ShadowLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);

  }

  public void onAnchorUpdated(int which, View anchorView) {
  }

  @Override
  public void draw(Canvas canvas) {
    super.draw(canvas);

    if (shadowDrawable != null) {
      // Bounds are recomputed on the first draw after a size change.
      if (boundsDirty) {
        shadowDrawable.setBounds(0, anchorView.getHeight(), getWidth(), anchorView.getHeight() + shadowDrawable.getIntrinsicHeight());
        boundsDirty = false;
      }
      canvas.save();{
        canvas.getClipBounds(clipBounds);
        // Offsets the shadow by the clip's left edge so it stays aligned with the visible area.
        canvas.translate(clipBounds.left, 0);
        shadowDrawable.draw(canvas);
      }canvas.restore();
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    if (shadowDrawable != null) {
      boundsDirty = true;
    }
  }
}
