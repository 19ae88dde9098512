/*
 * Stand-in for the maker's widget library (cn.wandersnail.widget), which cannot be had: an
 * AppCompatEditText that shows a clear mark (a grey "x" drawn in code) at its end while it has
 * focus and text; tapping the mark clears the text.
 */
package cn.wandersnail.widget.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class ClearEditText extends AppCompatEditText {
    private Drawable clearMark;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        clearMark = new ClearMark(density);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearMark();
            }
        });
        updateClearMark();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearMark();
    }

    private void updateClearMark() {
        if (clearMark == null) {
            return; // called by the superclass constructor, before the mark exists
        }
        boolean show = hasFocus() && isEnabled() && length() > 0;
        Drawable[] drawables = getCompoundDrawablesRelative();
        Drawable end = show ? clearMark : null;
        if (drawables[2] != end) {
            setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], end, drawables[3]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawablesRelative()[2] == clearMark) {
            int markWidth = clearMark.getIntrinsicWidth() + getCompoundDrawablePadding() + getPaddingEnd();
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            boolean onMark = rtl ? event.getX() <= markWidth : event.getX() >= getWidth() - markWidth;
            if (onMark) {
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private static class ClearMark extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int size;

        ClearMark(float density) {
            size = Math.round(16 * density);
            paint.setColor(0xFF9E9E9E);
            paint.setStrokeWidth(2 * density);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float inset = b.width() / 4f;
            canvas.drawLine(b.left + inset, b.top + inset, b.right - inset, b.bottom - inset, paint);
            canvas.drawLine(b.right - inset, b.top + inset, b.left + inset, b.bottom - inset, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
