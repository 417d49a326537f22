/*
 * Draws a ring-shaped progress indicator: a full circle in the bar colour at 30% of its alpha,
 * with a round-capped arc over it whose sweep is progress's share of the min to max range. XML
 * attributes set the initial stroke width, progress, colour and range; setters update fields and
 * paints and then redraw. onMeasure makes the view square and fits the drawing rectangle inside
 * it, and onDraw uses that rectangle for both shapes. The two animation methods move progress over
 * time through ObjectAnimator.
 */
package app.pridevex.vpncore.ipowernetXvpn.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import unnamed.StringDecoder;
import unnamed.StyleableIds;

public class CircleProgressBar extends View {

    public float strokeWidth = 4.0f;
    public float progress = 0.0f;
    public int min = 0;
    public int max = 100;
    /**
     * Canvas angles start at 3 o'clock and grow clockwise, so -90 starts the arc at 12 o'clock.
     */
    public int startAngle = -90;

    public int color = 0xFF444444; // Default color
    public RectF progressRect;

    public Paint backgroundPaint;
    public Paint progressPaint;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Scales the colour's own alpha rather than replacing it: for the default 0xFF444444 and 0.3,
     * round(255 × 0.3) = 77, giving 0x4D444444.
     */
    public int withAlpha(int color, float alpha) {

        int alphaInt = Math.round(Color.alpha(color) * alpha);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alphaInt, red, green, blue);
    }

    public final void init(Context context, AttributeSet attrs) {
        progressRect = new RectF();

        // Each read falls back to the field's initial value when the attribute is absent, and the
        // finally block recycles the TypedArray even if a read throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.CircleProgressBar, 0, 0);
        try {
            strokeWidth = a.getDimension(StyleableIds.CircleProgressBar_strokeWidth, strokeWidth);
            progress = a.getFloat(StyleableIds.CircleProgressBar_progress, progress);
            color = a.getInt(StyleableIds.CircleProgressBar_progressbarColor, color);
            min = a.getInt(StyleableIds.CircleProgressBar_min, min);
            max = a.getInt(StyleableIds.CircleProgressBar_max, max);


        } finally {
            a.recycle();
        }

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(withAlpha(color, 0.3f)); // Background color with transparency
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(color); // Active color
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

    }

    public void animateTo(float target, int duration) {
        // With only an end value, ObjectAnimator takes the start from the property's getter and
        // writes each frame through its setter.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, StringDecoder.decode("", ""), target);

        // Set the animation time
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());

        animator.start();

    }

    public int getColor() {
        return color;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public float getProgress() {
        return progress;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawOval(progressRect, backgroundPaint);
        // Example: min 0, max 100 and progress 25 give 360 × 25 / 100 = 90°, a quarter ring from
        // 12 to 3 o'clock; min and max must differ for the sweep to be finite.
        float sweepAngle = 360 * (progress - min) / (max - min);
        canvas.drawArc(progressRect, startAngle, sweepAngle, false, progressPaint);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int desiredWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The smaller side wins, so the circle is never clipped.
        int size = Math.min(desiredWidth, desiredHeight);
        setMeasuredDimension(size, size);
        // A stroke is centred on its path, so the rectangle is inset by half the stroke: size 100
        // with stroke 4 gives 2..98, keeping the whole line inside the view.
        progressRect.set(strokeWidth / 2, strokeWidth / 2, size - strokeWidth / 2, size - strokeWidth / 2);
    }

    public void setColor(int color) {
        this.color = color;
        backgroundPaint.setColor(withAlpha(color, 0.3f)); // Background color with transparency
        progressPaint.setColor(color);
        invalidate();
        requestLayout();
    }

    /**
     * A redraw is enough here because the range does not affect the size or the rectangle.
     */
    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setMin(int min) {
        this.min = min;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressWithAnimation(float progress) {

        ObjectAnimator progressAnimator = ObjectAnimator.ofFloat(this, StringDecoder.decode("", ""), progress);
        // Fixed at 1500 ms, whereas animateTo takes the duration as a parameter.
        progressAnimator.setDuration(1500);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();

    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        backgroundPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeWidth(strokeWidth);
        invalidate();
        // requestLayout re-runs onMeasure, which recomputes the rectangle's inset from the new
        // stroke width.
        requestLayout();
    }
}
