/*
 * Draws a line chart of the most recent samples. A queue holds maxValues points; addValue drops
 * the oldest and appends the newest, and the view animates from the previous snapshot of the queue
 * to the new one. buildPath turns the blended points into a smooth curve that onDraw fills,
 * strokes or both, depending on drawMode. Scaling is either fixed to minValue..maxValue or
 * recomputed from the data on each addition; onSizeChanged sets the bounds both scales depend on.
 * Setters for the range, window size or mode refill the queue.
 */
package app.pridevex.vpncore.ipowernetXvpn.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import unnamed.StringDecoder;
import unnamed.StyleableIds;

public class LinearInView extends View {
    private static final float DEFAULT_MIN_VALUE = 0;
    private static final float DEFAULT_MAX_VALUE = 1;

    /**
     * Stroke draws only the line, fill only the area under it, and fill-and-stroke paints the area
     * first and the line over it.
     */
    private static final int DRAWMODE_STROKE = 0;
    private static final int DRAWMODE_FILL = 1;
    private static final int DRAWMODE_FILL_AND_STROKE = 2;

    private static final int MODE_FIXED = 0;
    private static final int MODE_DYNAMIC = 1;

    public Paint linePaint;
    public Paint fillPaint;
    /**
     * Boxed Float samples with the oldest at the head; resetValues fills it with maxValues entries
     * and addValue keeps that count.
     */
    public Queue values;
    public RectF bounds;

    public float minValue = 0.0F;
    public float maxValue = 1.0F;

    public float xStep = 0.0F;
    public float yScale = 0.0F;

    public int maxValues = 10;
    public int animationDuration = 200;
    public int lineColor = 0xFF78C257;
    /**
     * Truncated to whole pixels: 3 dp at a density of 2.625 is 7.875 px, stored as 7.
     */
    public int strokeWidth = (int) dpToPx(3.0F);

    public int fillColor = 0x8078C257;
    public int scaleMode = MODE_FIXED;
    public int drawMode = DRAWMODE_STROKE;

    /**
     * Snapshots of values before and after the latest change; buildPath blends index i of each by
     * animationFraction.
     */
    public List currentValues;
    public List previousValues;


    public LinearInView(Context context) {
        super(context);
        init();
    }

    public LinearInView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        init();
    }

    public float animationFraction = 1;


    public void addValue(float value) {
        if ((scaleMode == MODE_FIXED) && ((value < minValue) || (value > maxValue))) {
            throw new IllegalArgumentException(StringDecoder.decode("", ""));
        }

        // Taken before the queue changes, so it holds the settled data rather than any
        // half-finished blend on screen.
        previousValues = copyValues();

        // Example with maxValues 3: [a, b, c] plus d becomes [b, c, d], so during the animation
        // point 0 moves from a to b and point 1 from b to c, which reads as the curve sliding
        // left.
        if (values.size() == maxValues) {
            values.poll();
        }

        values.add(value);

        currentValues = copyValues();

        // Dynamic mode takes the range over both snapshots, keeping every blended point inside the
        // bounds.
        if (scaleMode == MODE_DYNAMIC) {
            recalculateScale();
        }

        startAnimation();
    }

    public final Path buildPath(boolean addCorners) {
        //compute some stroke-compensation
        int strokeCompensation = strokeWidth / 2;

        Path path = new Path();
        float lastX = bounds.left;

        // With corners the path starts and ends half a stroke below the baseline at the left and
        // right edges, so the filled area closes along the bottom and reaches as far as a stroke
        // on the baseline would.
        if (addCorners) {
            path.moveTo(lastX, bounds.bottom + strokeCompensation);
        }

        float lastY = bounds.bottom;

        for (int i = 0; i < currentValues.size(); i++) {
            float prevY = (float) previousValues.get(i);
            float currY = (float) currentValues.get(i);
            float currentValue = prevY + (currY - prevY) * animationFraction;
            float y = bounds.bottom - ((currentValue - minValue) * yScale);
            // Index 0 sits on bounds.left and index maxValues - 1 on bounds.right.
            float x = bounds.left + (i * xStep);

            if (i == 0) {
                if (addCorners) {
                    path.lineTo(x, y);
                } else {
                    path.moveTo(x, y);
                }
            } else {
                // Both control points share the horizontal midpoint, the first at the old y and
                // the second at the new y, so the curve leaves and enters each point flat and
                // bends between them.
                float controlX = lastX + (x - lastX) * 0.5f;
                path.cubicTo(controlX, lastY, controlX, y, x, y);
            }

            lastX = x;
            lastY = y;
        }

        if (addCorners) {
            path.lineTo(bounds.right, bounds.bottom + strokeCompensation);
        }

        return path;
    }

    public final void updateBounds(int w, int h) {
        //apply padding
        //and account for strokeWidth
        bounds = new RectF(getPaddingLeft() + 2 * strokeWidth,
                getPaddingTop() + 2 * strokeWidth,
                w - getPaddingRight() - strokeWidth,
                h - getPaddingBottom() - strokeWidth);
    }

    /**
     * Needs bounds, which exist only after onSizeChanged; until then both scales stay 0.
     */
    public final void recalculateScale() {
        if (bounds != null) {
            if (scaleMode == MODE_DYNAMIC) {
                for (int i = 0; i < currentValues.size(); i++) {
                    float prevY = (float) previousValues.get(i);
                    float currY = (float) currentValues.get(i);

                    // The first index seeds the range from its own two values, not from the old
                    // minValue and maxValue, so a previous range never lingers.
                    if (i == 0) {
                        minValue = Math.min(currY, prevY);
                        maxValue = Math.max(currY, prevY);
                    } else {
                        minValue = Math.min(minValue, currY);
                        maxValue = Math.max(maxValue, currY);

                        minValue = Math.min(minValue, prevY);
                        maxValue = Math.max(maxValue, prevY);
                    }
                }
            }

            // maxValues is at least 3, so the divisor is never 0.
            xStep = bounds.width() / (float) (maxValues - 1);
            // Equal min and max give yScale 0, placing every point on the bottom edge; otherwise a
            // height of 80 over the range 0..1 gives 80 px per unit.
            yScale = maxValue > minValue ? bounds.height() / (maxValue - minValue) : 0;
        } else {
            xStep = yScale = 0;
        }
    }

    public void reset() {
        resetValues();

        invalidate();
    }

    public final List copyValues() {
        return new ArrayList(values);
    }

    public final void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, StyleableIds.LinearInView, 0, 0);

        scaleMode = a.getInteger(StyleableIds.LinearInView_scaleMode, scaleMode);
        lineColor = a.getColor(StyleableIds.LinearInView_lineColor, lineColor);
        fillColor = a.getColor(StyleableIds.LinearInView_fillColor, fillColor);
        strokeWidth = a.getDimensionPixelSize(StyleableIds.LinearInView_strokeWidth, strokeWidth);
        drawMode = a.getInteger(StyleableIds.LinearInView_drawMode, drawMode);

        // Only fixed mode reads the range from XML, since dynamic mode derives it from the data.
        if (scaleMode == MODE_FIXED) {
            minValue = a.getFloat(StyleableIds.LinearInView_minValue, DEFAULT_MIN_VALUE);
            maxValue = a.getFloat(StyleableIds.LinearInView_maxValue, DEFAULT_MAX_VALUE);
        }

        int maxValuesDefVal;

        // The layout editor preview gets 3 points by default, and resetValues fills them
        // alternately with min and max, so the preview shows a zigzag.
        if (isInEditMode()) {
            maxValuesDefVal = 3;
        } else {
            maxValuesDefVal = 10;
        }

        maxValues = a.getInteger(StyleableIds.LinearInView_maxValues, maxValuesDefVal);

        animationDuration = a.getInteger(StyleableIds.LinearInView_animationDuration, 200);

        if (maxValues < 3) {
            throw new IllegalArgumentException(StringDecoder.decode("", ""));
        }

        a.recycle();
    }

    @SuppressWarnings("all")
    public final float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public final void fillWithAlternating() {
        values = new ConcurrentLinkedQueue();

        for (int i = 0; i < maxValues; i++) {
            if (i % 2 == 0) {
                values.add(minValue);
            } else {
                values.add(maxValue);
            }
        }
    }

    public final void fillWithMin() {
        values = new ConcurrentLinkedQueue();

        for (int i = 0; i < maxValues; i++) {
            values.add(minValue);
        }
    }

    /**
     * Both snapshots get the same refilled data, so the next draw shows it with no blend.
     */
    public final void resetValues() {
        if (isInEditMode()) {
            fillWithAlternating();
        } else {
            fillWithMin();
        }

        previousValues = copyValues();
        currentValues = copyValues();
    }

    public final void initPaints() {
        linePaint = new Paint();
        linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(lineColor);
        linePaint.setStyle(Paint.Style.STROKE);

        if (drawMode == DRAWMODE_STROKE) {
            linePaint.setStrokeCap(Paint.Cap.ROUND);
        }

        linePaint.setStrokeWidth(strokeWidth);

        fillPaint = new Paint();
        fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public final void init() {
        initPaints();

        resetValues();
    }

    public ValueAnimator animator;

    public final void startAnimation() {
        // Cancelling the running animator leaves a single writer of animationFraction; the new one
        // restarts it from 0 against the fresh snapshots.
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(0, 1);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animationFraction = (float) animation.getAnimatedValue();

                invalidate();
            }
        });

        animator.setDuration(animationDuration);
        animator.setInterpolator(new LinearInterpolator());

        animator.start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!values.isEmpty()) {
            if ((drawMode == DRAWMODE_FILL) || (drawMode == DRAWMODE_FILL_AND_STROKE)) {
                Path filledLinePath = buildPath(true);

                canvas.drawPath(filledLinePath, fillPaint);
            }

            if ((drawMode == DRAWMODE_STROKE) || (drawMode == DRAWMODE_FILL_AND_STROKE)) {
                Path linePath = buildPath(false);

                canvas.drawPath(linePath, linePaint);
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Bounds come first because recalculateScale reads their width and height.
        updateBounds(w, h);
        recalculateScale();
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;

        recalculateScale();
        // Every sample is discarded and replaced by the refill, which outside the editor is
        // minValue.
        resetValues();
    }

    public void setMaximumNumberOfValues(int maxValues) {
        if (maxValues < 3) {
            throw new IllegalArgumentException(StringDecoder.decode("", ""));
        }

        this.maxValues = maxValues;

        recalculateScale();
        resetValues();
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;

        recalculateScale();
        resetValues();
    }

    public void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;

        recalculateScale();
        resetValues();
    }
}
