/*
 * Part of the stand-ins for the Tencent GDT ad SDK (com.qq.e) and the ByteDance ad SDK
 * (com.bytedance.sdk.openadsdk), which are ad services and are not rebuilt: makes the plain
 * placeholder ad (a coloured block reading "AD", made in code), its dialogs and its countdowns.
 */
package standin.ads;

import android.content.Context;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import java.util.function.IntConsumer;

public final class AdPlaceholder {
    public static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT;
    public static final int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;
    /** How long a splash ad counts down and a reward video "plays". */
    public static final int SECONDS = 5;

    private AdPlaceholder() {
    }

    /** A solid block reading "AD"; a click on it runs onClick, its close control (if onClose is given) runs onClose. */
    public static FrameLayout block(Context context, int color, Runnable onClick, Runnable onClose) {
        FrameLayout block = new FrameLayout(context);
        block.setBackgroundColor(color);
        block.addView(text(context, "AD", 28), new FrameLayout.LayoutParams(WRAP, WRAP, Gravity.CENTER));
        block.setOnClickListener(v -> onClick.run());
        if (onClose != null) {
            control(block, "\u00D7", onClose);
        }
        return block;
    }

    /** Adds a clickable text in the top right corner of the block and returns it. */
    public static TextView control(FrameLayout block, String label, Runnable onClick) {
        TextView control = text(block.getContext(), label, 18);
        control.setOnClickListener(v -> onClick.run());
        block.addView(control, new FrameLayout.LayoutParams(WRAP, WRAP, Gravity.TOP | Gravity.END));
        return control;
    }

    public static TextView text(Context context, String label, float sp) {
        TextView text = new TextView(context);
        text.setText(label);
        text.setTextSize(sp);
        text.setTextColor(Color.WHITE);
        text.setTypeface(Typeface.DEFAULT_BOLD);
        int pad = dp(context, 8);
        text.setPadding(pad, pad, pad, pad);
        return text;
    }

    public static int dp(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Posts shown once the view is attached to a window (at once if it already is). */
    public static void onShown(View view, Handler handler, Runnable shown) {
        if (view.isAttachedToWindow()) {
            handler.post(shown);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                handler.post(shown);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    /** A dialog showing content at the given size in px (full screen when width is MATCH); onDismiss runs when it goes. */
    public static Dialog dialog(Context context, View content, int width, int height, Runnable onDismiss) {
        Dialog dialog = width == MATCH ? new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                : new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content, new ViewGroup.LayoutParams(width, height));
        dialog.setOnDismissListener(d -> onDismiss.run());
        return dialog;
    }

    /**
     * Calls tick(n) for n = seconds down to 1, a second apart, then end. Returns the posted step:
     * handler.removeCallbacks(step) stops it.
     */
    public static Runnable countdown(Handler handler, int seconds, IntConsumer tick, Runnable end) {
        int[] left = {seconds};
        Runnable[] step = new Runnable[1];
        step[0] = () -> {
            if (left[0] == 0) {
                end.run();
                return;
            }
            tick.accept(left[0]--);
            handler.postDelayed(step[0], 1000);
        };
        handler.post(step[0]);
        return step[0];
    }
}
