/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which is not served: a line
 * along the bottom under the selected title, following the pager's scrolling. MODE_MATCH_EDGE spans
 * the whole tab, MODE_WRAP_CONTENT the title's text.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mode = MODE_MATCH_EDGE;
    private float lineHeight;
    private List<Integer> colors = new ArrayList<>();
    private List<IPagerTitleView> titles = new ArrayList<>();
    private int position;
    private float positionOffset;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        // Any other value is kept and drawn as MODE_MATCH_EDGE in this stub, while
        // LinePagerIndicator throws IllegalArgumentException for a mode it does not support.
        this.mode = mode;
        invalidate();
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
        invalidate();
    }

    public void setColors(Integer... colors) {
        this.colors = Arrays.asList(colors);
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset) {
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        this.positionOffset = 0;
        invalidate();
    }

    @Override
    public void onPositionDataProvide(List<IPagerTitleView> titles) {
        this.titles = titles;
        invalidate();
    }

    private float left(int i) {
        IPagerTitleView t = titles.get(i);
        return mode == MODE_WRAP_CONTENT ? t.getContentLeft() : ((View) t).getLeft();
    }

    private float right(int i) {
        IPagerTitleView t = titles.get(i);
        return mode == MODE_WRAP_CONTENT ? t.getContentRight() : ((View) t).getRight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titles.isEmpty()) {
            return;
        }
        int i = Math.min(Math.max(position, 0), titles.size() - 1);
        int next = Math.min(i + 1, titles.size() - 1);
        float l = left(i) + (left(next) - left(i)) * positionOffset;
        float r = right(i) + (right(next) - right(i)) * positionOffset;
        if (!colors.isEmpty()) {
            // The colour jumps to tab i's entry, while LinePagerIndicator blends from this colour
            // to the next tab's as positionOffset grows.
            paint.setColor(colors.get(i % colors.size()));
        }
        canvas.drawRect(l, getHeight() - lineHeight, r, getHeight(), paint);
    }
}
