/*
 * Stand-in for the maker's widget library (cn.wandersnail.widget), which cannot be had: a
 * CompoundButton drawn in code as a switch: a rounded track in the back colour for the current
 * state and a round thumb in the thumb colour, at the end when checked. setChecked slides the
 * thumb; setCheckedImmediately moves it at once. Both report the change to the listener.
 */
package cn.wandersnail.widget.textview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class SwitchButton extends CompoundButton {
    private static final int DEFAULT_BACK_ON = 0xFF4CAF50;
    private static final int DEFAULT_BACK_OFF = 0xFFDDDDDD;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private ColorStateList backColor;
    private ColorStateList thumbColor;
    // 0 = thumb at the start (unchecked), 1 = at the end (checked); set in setChecked, which the
    // superclass constructor already calls, so it has no initializer here.
    private float thumbPosition;
    private ValueAnimator animator;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        backColor = new ColorStateList(
                new int[][]{{-android.R.attr.state_enabled}, {android.R.attr.state_checked}, {}},
                new int[]{DEFAULT_BACK_OFF, DEFAULT_BACK_ON, DEFAULT_BACK_OFF});
        thumbColor = getDefaultThumbColor();
        thumbPosition = isChecked() ? 1 : 0;
        setClickable(true);
        setFocusable(true);
    }

    /** White thumb, greyed when disabled. */
    public static ColorStateList getDefaultThumbColor() {
        return new ColorStateList(
                new int[][]{{-android.R.attr.state_enabled}, {}},
                new int[]{0xFFF5F5F5, Color.WHITE});
    }

    public ColorStateList getBackColor() {
        return backColor;
    }

    public void setBackColor(ColorStateList backColor) {
        this.backColor = backColor;
        invalidate();
    }

    public ColorStateList getThumbColor() {
        return thumbColor;
    }

    public void setThumbColor(ColorStateList thumbColor) {
        this.thumbColor = thumbColor;
        invalidate();
    }

    @Override
    public void setChecked(boolean checked) {
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        float target = checked ? 1 : 0;
        if (animator != null) {
            animator.cancel();
        }
        if (changed && isAttachedToWindow() && isLaidOut()) {
            animator = ValueAnimator.ofFloat(thumbPosition, target);
            animator.setDuration(150);
            animator.addUpdateListener(a -> {
                thumbPosition = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            thumbPosition = target;
            invalidate();
        }
    }

    /** Sets the state without sliding the thumb; the listener still hears of a change. */
    public void setCheckedImmediately(boolean checked) {
        if (animator != null) {
            animator.cancel();
        }
        super.setChecked(checked);
        thumbPosition = checked ? 1 : 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = Math.round(46 * density) + getPaddingLeft() + getPaddingRight();
        int height = Math.round(26 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        if (right - left <= height || height <= 0) {
            return;
        }
        int[] state = getDrawableState();
        rect.set(left, top, right, bottom);
        paint.setColor(backColor.getColorForState(state, backColor.getDefaultColor()));
        canvas.drawRoundRect(rect, height / 2, height / 2, paint);

        float inset = height * 0.1f;
        float radius = height / 2 - inset;
        float startX = left + height / 2;
        float endX = right - height / 2;
        float cx = startX + (endX - startX) * thumbPosition;
        paint.setColor(thumbColor.getColorForState(state, thumbColor.getDefaultColor()));
        canvas.drawCircle(cx, top + height / 2, radius, paint);
    }
}
