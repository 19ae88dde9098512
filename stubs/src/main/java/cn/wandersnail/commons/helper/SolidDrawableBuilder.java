/*
 * Stand-in for the maker's commons library (cn.wandersnail.commons), which cannot be had: builds a
 * solid-colour GradientDrawable with corner radii.
 */
package cn.wandersnail.commons.helper;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import java.util.Arrays;

public class SolidDrawableBuilder {
    private int normalColor;
    /** x, y radius pairs: top-left, top-right, bottom-right, bottom-left. */
    private final float[] radii = new float[8];

    public SolidDrawableBuilder setNormalColor(int color) {
        normalColor = color;
        return this;
    }

    /** Rounds all four corners. */
    public SolidDrawableBuilder round(float radius) {
        Arrays.fill(radii, radius);
        return this;
    }

    public SolidDrawableBuilder round(int radius) {
        return round((float) radius);
    }

    public SolidDrawableBuilder roundRightBottom(float rx, float ry) {
        radii[4] = rx;
        radii[5] = ry;
        return this;
    }

    public SolidDrawableBuilder roundLeftBottom(float rx, float ry) {
        radii[6] = rx;
        radii[7] = ry;
        return this;
    }

    public Drawable build() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(normalColor);
        drawable.setCornerRadii(radii.clone());
        return drawable;
    }
}
