/*
 * Stand-in for the maker's commons library (cn.wandersnail.commons), which cannot be had: unit
 * conversion and screen sizes from the display metrics of the application context (from
 * AppHolder), plus small Activity helpers.
 */
package cn.wandersnail.commons.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.wandersnail.commons.base.AppHolder;

public class UiUtils {
    private static DisplayMetrics metrics() {
        return AppHolder.getInstance().getContext().getResources().getDisplayMetrics();
    }

    public static int dp2px(float dp) {
        return (int) (dp2pxF(dp) + 0.5f);
    }

    public static float dp2pxF(float dp) {
        return dp * metrics().density;
    }

    public static int px2dp(int px) {
        return (int) (px2dpF(px) + 0.5f);
    }

    public static float px2dpF(float px) {
        return px / metrics().density;
    }

    public static float px2dpF(int px) {
        return px2dpF((float) px);
    }

    public static int getDisplayScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getDisplayScreenHeight() {
        return metrics().heightPixels;
    }

    /** The theme's android:actionBarSize in pixels (0 when the theme has none). */
    public static float getActionBarSize(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimension(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** {width, height} of the whole display in pixels, system bars included. */
    @SuppressWarnings("deprecation")
    public static int[] getRealScreenResolution(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /** The Activity a Context is or wraps, or null. */
    public static Activity getActivityByContext(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
