/*
 * Stand-in for the maker's commons library (cn.wandersnail.commons), which cannot be had: toasts
 * on the application context (from AppHolder), shown on the main thread whatever thread calls.
 */
package cn.wandersnail.commons.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.wandersnail.commons.base.AppHolder;

public class ToastUtils {
    public static void showShort(int resId) {
        show(context().getText(resId), Toast.LENGTH_SHORT);
    }

    public static void showShort(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(int resId) {
        show(context().getText(resId), Toast.LENGTH_LONG);
    }

    public static void showLong(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static Context context() {
        return AppHolder.getInstance().getContext();
    }

    private static void show(CharSequence text, int duration) {
        Context context = context();
        Runnable toast = () -> Toast.makeText(context, text, duration).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            new Handler(Looper.getMainLooper()).post(toast);
        }
    }
}
