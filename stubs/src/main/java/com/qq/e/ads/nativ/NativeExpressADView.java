/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), an ad service that is not rebuilt: a native
 * express ad view; render() fills it with the placeholder and reports render success, then exposure
 * once on screen; clicked and closed (its close control) reach the listener.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import standin.ads.AdPlaceholder;

public class NativeExpressADView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ADSize size;
    private final NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, ADSize size, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.size = size;
        this.listener = listener;
    }

    public void render() {
        handler.post(() -> {
            removeAllViews();
            int width = size.width > 0 ? AdPlaceholder.dp(getContext(), size.width) : AdPlaceholder.MATCH;
            int height = AdPlaceholder.dp(getContext(), size.height > 0 ? size.height : 160);
            addView(AdPlaceholder.block(getContext(), 0xFF1565C0, () -> listener.onADClicked(this),
                    () -> listener.onADClosed(this)), width, height);
            listener.onRenderSuccess(this);
            AdPlaceholder.onShown(this, handler, () -> listener.onADExposure(this));
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
