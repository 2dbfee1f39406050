/*
 * Draws a precipitation series as a filled area scaled to a rounded maximum, with dashed threshold
 * lines and labelled tabs at 0.3, 3 and 10, a dashed marker with a boxed "now" label, and a
 * triangular pointer with a vertical line. setPrecipitation fills the amounts, the scale top, the
 * now index and the no-data flag, and onDraw reads them; onSizeChanged builds the now label layout
 * that drawing needs. Touches map x to the nearest slot boundary, move the pointer and report slot
 * indices to a listener, while setAnimationIndex moves the pointer only when no touch is active.
 * The draw helpers share one path and two paints, so each sets the paint state it needs before
 * drawing.
 */
package com.jaldavia.app.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.jaldavia.app.model.Splash;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.weerplaza.app.R;

public class FluidPrecipChart extends View {

  private List<Float> amounts = new ArrayList<>(50);

  private Path path = new Path();

  private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);

  private PathEffect cornerEffect;

  private float cornerRadius;

  private float textSize;

  private int textColor;

  private float textPadding;

  private Paint legendFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  private DashPathEffect dashEffect;

  private Path legendPath = new Path();

  private float legendWidth;

  /**
   * Top of the vertical scale: an amount equal to it reaches the top edge of the view.
   */
  private float maxAmount;

  private int fillColor;

  private String lightLabel;
  private String moderateLabel;
  private String heavyLabel;

  private PrecipChartListener listener;

  /**
   * Pointer x in pixels; starting negative keeps the pointer hidden until a touch or an animation
   * index sets it.
   */
  private float pointerX = -1;
  private float pointerWidth;

  private int lastIndex = -1;

  private int animationIndex;
  private boolean touching;
  /**
   * True while there are no amounts or every amount is zero; the filled area is then skipped.
   */
  private boolean noPrecip = true;
  private Rect textBounds = new Rect();

  private float legendStroke;

  private String nowLabel;

  /**
   * Slot of the last entry dated at or before the current time, or -1 when the list is empty.
   */
  private int nowIndex;

  private StaticLayout nowLayout;
  private int nowPadding;

  private boolean showNow = true;

  private int nowColor = getResources().getColor(R.color.theme_color);

  public FluidPrecipChart(Context context) {
    super(context);
    initResources(context);
  }

  public FluidPrecipChart(Context context, AttributeSet attrs) {
    super(context, attrs);
    initResources(context);
  }

  /**
   * Draws a filled triangle six pointer widths wide along the top edge with its tip four pointer
   * widths down, then a line from the tip to the bottom edge.
   */
  private void drawPointer(Canvas canvas) {
    fillPaint.reset();
    path.reset();
    path.moveTo(pointerX - pointerWidth * 3, 0);
    path.lineTo(pointerX + pointerWidth * 3, 0);
    path.lineTo(pointerX, pointerWidth * 4);
    path.close();

    fillPaint.setColor(Color.BLACK);
    fillPaint.setStrokeWidth(pointerWidth);
    fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

    canvas.drawPath(path, fillPaint);
    canvas.drawLine(pointerX, pointerWidth * 4, pointerX, getHeight(), fillPaint);
  }

  private void drawLevel(String label, double level, int color, Canvas canvas) {
    // With the calls in onDraw only the 10 level can be skipped, when the scale top is at or below
    // it; the 0.3 and 3 levels are drawn even above the scale.
    if (maxAmount <= level && level > 3) {
      return;
    }

    // Maps the level to a height from the bottom, e.g. 0.3 with a scale top of 1.5 gives a fifth
    // of the view height.
    float yPos = (float) (level / maxAmount * getHeight());

    // A level above the scale is pinned four text sizes below the top, e.g. 3 with a scale top of
    // 2.5 would otherwise be 1.2 view heights up.
    if (yPos > getHeight()) {
      yPos = getHeight() - textSize * 4;
    }

    path.reset();
    path.moveTo(legendWidth, getHeight() - yPos);
    path.lineTo(getWidth(), getHeight() - yPos);

    linePaint.setAntiAlias(true);
    linePaint.setPathEffect(dashEffect);
    linePaint.setColor(color);
    linePaint.setStrokeWidth(legendStroke);
    linePaint.setStyle(Paint.Style.STROKE);

    canvas.drawPath(path, linePaint);

    linePaint.reset();
    linePaint.setAntiAlias(true);
    linePaint.setTextAlign(Paint.Align.LEFT);
    linePaint.setColor(textColor);
    linePaint.setLinearText(true);
    linePaint.setSubpixelText(true);
    linePaint.setTextSize(textSize);

    canvas.save();
    {
      // The tab path extends upward from y 0, so translating to the line puts the tab on top of
      // the line.
      canvas.translate(0, getHeight() - yPos);
      legendFillPaint.setStrokeWidth(2);
      legendFillPaint.setColor(color);
      legendFillPaint.setAlpha(240);
      legendFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
      canvas.drawPath(legendPath, legendFillPaint);
    }
    canvas.restore();
    // Raising the baseline by the descent keeps descenders above the line, inside the tab.
    canvas.drawText(label, textPadding, getHeight() - yPos - linePaint.descent(), linePaint);
  }

  private void drawNowLabel(Canvas canvas) {
    // The caller restores this translate, so the pointer drawn afterwards is not shifted.
    canvas.translate(nowLayout.getWidth() / 2, 0);

    if (showNow && !amounts.isEmpty()) {
      // Integer division: width 500 over 24 amounts gives 20, so index 5 puts the marker at 100 in
      // the shifted canvas although area slots are 20.83 wide.
      int slotWidth = getWidth() / amounts.size();
      if (nowIndex == -1) {
        return;
      }

      linePaint.setPathEffect(dashEffect);
      linePaint.setColor(nowColor);
      linePaint.setStyle(Paint.Style.STROKE);
      linePaint.setStrokeWidth(legendStroke);
      canvas.drawLine(slotWidth * nowIndex, nowPadding / 2, slotWidth * nowIndex, getHeight() - textBounds.height(), linePaint);

      fillPaint.setColor(nowColor);
      fillPaint.setStyle(Paint.Style.FILL);

      canvas.save();
      {
        // Centres the label box on the marker line, half a padding below the top.
        canvas.translate(slotWidth * nowIndex - nowLayout.getWidth() / 2, nowPadding / 2);
        // The background reaches half a padding past each side of the text and half a padding
        // below it.
        canvas.drawRect(-nowPadding / 2, 0, nowLayout.getWidth() + nowPadding / 2, nowLayout.getHeight() + nowPadding / 2, fillPaint);
        canvas.translate(0, nowPadding / 4);
        nowLayout.draw(canvas);
      }
      canvas.restore();
    }
  }

  /**
   * Returns 24 entries with random amounts from 0 up to 2, used as preview data in the layout
   * editor.
   */
  public static List<Splash.Precip> createDummyPrecip() {
    List<Splash.Precip> precipList = new ArrayList<>();

    for (int i = 0; i < 24; i++) {
      Splash.Precip precip = new Splash.Precip();
      precip.precipAmount = (float) (Math.random() * 2);
      precipList.add(precip);
    }

    return precipList;
  }

  /**
   * Loads sizes, colours and labels; in the layout editor it also fills dummy data and sets the
   * now marker to slot 4, replacing the index setPrecipitation computed.
   */
  private void initResources(Context context) {
    cornerRadius = context.getResources().getDimension(R.dimen.precip_corner_radius);
    cornerEffect = new CornerPathEffect(cornerRadius);
    textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
    textColor = getResources().getColor(R.color.precip_text_color);
    textPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
    float dashWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
    dashEffect = new DashPathEffect(new float[]{dashWidth, dashWidth}, 0);
    fillColor = context.getResources().getColor(R.color.precip_fill_color);
    lightLabel = getResources().getString(R.string.precip_label_light);
    moderateLabel = getResources().getString(R.string.precip_label_moderate);
    heavyLabel = getResources().getString(R.string.precip_label_heavy);
    pointerWidth = context.getResources().getDimension(R.dimen.splash_pointer_width);
    legendStroke = context.getResources().getDimension(R.dimen.precip_legend_stroke);
    nowLabel = getContext().getString(R.string.precip_label_now);
    nowPadding = getResources().getDimensionPixelSize(R.dimen.precip_now_padding);

    updateLegendPath();

    if (isInEditMode()) {
      setPrecipitation(createDummyPrecip());
      nowIndex = 4;
    }
  }

  /**
   * Builds the tab behind each level label: as tall as the text size plus descent, as wide as the
   * widest label plus padding on both sides, with its right side slanting out to 1.2 times that
   * width at the base, where the dashed line then begins.
   */
  private void updateLegendPath() {
    fillPaint.setTextSize(textSize);

    legendPath.reset();

    float maxTextWidth = Math.max(fillPaint.measureText(lightLabel), fillPaint.measureText(heavyLabel));
    float maxWidth = Math.max(maxTextWidth, fillPaint.measureText(moderateLabel)) + textPadding * 2;

    legendPath.moveTo(0, 0);
    legendPath.lineTo(0, -textSize - fillPaint.descent());
    legendPath.lineTo(maxWidth, -textSize - fillPaint.descent());
    legendPath.lineTo(maxWidth * 1.2f, 0);
    legendPath.lineTo(0, 0);

    legendWidth = maxWidth * 1.2f;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (!noPrecip) {
      // Float division keeps slots even, e.g. 480 pixels over 24 amounts gives 20-pixel slots,
      // with the first amount at x 0 and the last at x 460.
      float precipIntervalWidth = (float) getWidth() / amounts.size();
      int h_pixels = getHeight();
      float baseline = getHeight();
      float y_start = amounts.get(0) / maxAmount;

      path.reset();
      path.moveTo(0, baseline - (y_start * h_pixels));

      fillPaint.setPathEffect(cornerEffect);
      fillPaint.setColor(fillColor);

      for (int i = 1; i < amounts.size(); i++) {
        float y2 = getHeight() - (amounts.get(i) / maxAmount *
                                  h_pixels);
        path.lineTo(i * precipIntervalWidth, y2);
      }

      // The closing points drop to the bottom two corner radii past each edge, so the corners
      // rounded by the corner effect lie outside the view.
      path.lineTo(amounts.size() * precipIntervalWidth + cornerRadius * 2, getHeight());
      path.lineTo(-(cornerRadius * 2), getHeight());
      path.close();

      fillPaint.setStyle(Paint.Style.FILL);
      canvas.drawPath(path, fillPaint);
      linePaint.setColor(fillColor);
    }

    linePaint.setPathEffect(dashEffect);
    drawLevel(lightLabel, 0.3, 0xfffdca08, canvas);
    drawLevel(moderateLabel, 3, 0xfff05a24, canvas);
    drawLevel(heavyLabel, 10, 0xffc0272d, canvas);

    canvas.save();
    drawNowLabel(canvas);
    canvas.restore();

    if (pointerX >= 0 && isEnabled()) {
      drawPointer(canvas);
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    fillPaint.setTextSize(textSize);

    TextPaint paint = new TextPaint(fillPaint);
    paint.setColor(Color.WHITE);
    // Sized to the label's desired width rounded up so it stays on one line; drawNowLabel reads
    // this layout, so drawing depends on a size change having happened first.
    nowLayout = new StaticLayout(nowLabel, paint, (int) (Math.ceil(Layout.getDesiredWidth(nowLabel, paint))), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Requested before the enabled check, so parents stop intercepting even when the chart ignores
    // the touch; every event is consumed.
    getParent().requestDisallowInterceptTouchEvent(true);

    if (!isEnabled()) {
      return true;
    }

    int index;
    int widthInterval = getWidth();
    int amountSize = amounts.size();

    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      touching = true;
      getParent().requestDisallowInterceptTouchEvent(true);
      // Rounds x to the nearest slot boundary, e.g. with 20-pixel slots x 50 gives 2.5 plus 0.5,
      // index 3 and a pointer at x 60; a touch near the right edge can give the amount count
      // itself.
      index = (int) ((event.getX() / ((float) widthInterval / amountSize)) + 0.5f);
      pointerX = index * ((float) getWidth() / amounts.size());
      invalidate();
      if (listener != null) {
        listener.onTouchStarted();
        listener.onIndexChanged(index);
        lastIndex = index;
      }
    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
      index = (int) ((event.getX() / ((float) widthInterval / amountSize)) + 0.5f);
      pointerX = index * ((float) getWidth() / amounts.size());
      // Reports only slot changes, though the pointer is redrawn on every move.
      if (listener != null && index != lastIndex) {
        listener.onIndexChanged(index);
        lastIndex = index;
      }
      invalidate();
    } else if (event.getAction() == MotionEvent.ACTION_CANCEL ||
               event.getAction() == MotionEvent.ACTION_UP) {
      if (listener != null) {
        touching = false;
        listener.onTouchEnded();
      }
    }

    return true;
  }

  public void setAnimationIndex(int animationIndex) {
    this.animationIndex = animationIndex;
    if (!touching) {
      // Puts the pointer at the start of that slot unless a touch currently owns it.
      pointerX = (float) getWidth() / amounts.size() * animationIndex;
      invalidate();
    }
  }

  public void setListener(PrecipChartListener listener) {
    this.listener = listener;
  }

  public void setPrecipitation(List<Splash.Precip> precipitation) {
    amounts.clear();

    float maxValue = -1;
    long now = System.currentTimeMillis();

    // Default when no entry is dated at or before now: the first slot, or -1 for an empty list.
    nowIndex = precipitation.size() > 0 ? 0 : -1;

    for (Splash.Precip precip : precipitation) {
      if (maxValue < precip.precipAmount) {
        maxValue = precip.precipAmount;
      }

      Date precipDateTime = precip.getDateTime();
      // Entries are scanned in order, so the last one dated no later than now wins; undated
      // entries are passed over.
      if (precipDateTime != null && precipDateTime.getTime() <= now) {
        nowIndex = amounts.size();
      }

      amounts.add(precip.precipAmount);
    }

    noPrecip = amounts.isEmpty() || maxValue == 0;

    // Rounds the max up to a multiple of 0.5 with a floor of 1.5, e.g. 2.3 becomes 2.5 and 0.4
    // becomes 1.5; with no precipitation the scale top is 4.
    maxAmount = noPrecip ? 4 : (float) Math.max(1.5, Math.ceil(maxValue / 0.5) * 0.5);

    invalidate();
  }

  public void setShowNow(boolean showNow) {
    this.showNow = showNow;
  }

  public void setTextSize(float value) {
    textSize = value;
    updateLegendPath();
  }

  public interface PrecipChartListener {

    void onIndexChanged(int index);

    void onTouchStarted();

    void onTouchEnded();
  }
}
