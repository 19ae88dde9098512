/*
 * Stand-in for the maker's widget library (cn.wandersnail.widget), which cannot be had: helper of
 * RoundButton and RoundTextView that turns a plain colour background (a colour, or a colour state
 * list from XML) into the same colour(s) with rounded corners. Other drawables are kept as given.
 */
package cn.wandersnail.widget.textview;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ColorStateListDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;

final class RoundBackground {
    private RoundBackground() {
    }

    static Drawable round(Drawable background, Resources resources) {
        ColorStateList colors = null;
        if (background instanceof ColorDrawable) {
            colors = ColorStateList.valueOf(((ColorDrawable) background).getColor());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && background instanceof ColorStateListDrawable) {
            colors = ((ColorStateListDrawable) background).getColorStateList();
        }
        if (colors == null) {
            return background;
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(colors);
        drawable.setCornerRadius(4 * resources.getDisplayMetrics().density);
        return drawable;
    }
}
