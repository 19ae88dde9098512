/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), an ad service that is not rebuilt: a splash ad
 * that shows a placeholder in the given container, reports loaded, present and exposure, ticks each
 * second and then dismisses; a click on the skip view dismisses at once.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import standin.ads.AdPlaceholder;

public class SplashAD {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final View skipContainer;
    private final SplashADListener listener;

    public SplashAD(Activity activity, View skipContainer, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.skipContainer = skipContainer;
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        handler.post(() -> {
            container.addView(AdPlaceholder.block(activity, 0xFF1565C0, listener::onADClicked, null),
                    AdPlaceholder.MATCH, AdPlaceholder.MATCH);
            skipContainer.setOnClickListener(v -> dismiss());
            listener.onADLoaded(System.currentTimeMillis() + 30 * 60 * 1000L);
            listener.onADPresent();
            listener.onADExposure();
            AdPlaceholder.countdown(handler, AdPlaceholder.SECONDS, s -> listener.onADTick(s * 1000L), this::dismiss);
        });
    }

    private void dismiss() {
        handler.removeCallbacksAndMessages(null);
        skipContainer.setOnClickListener(null);
        listener.onADDismissed();
    }
}
