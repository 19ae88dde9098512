/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), an ad service that is not rebuilt: a banner view
 * that loads a placeholder ad; received, exposure (once on screen), clicked and closed (its close
 * control) reach the listener on the main thread.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import standin.ads.AdPlaceholder;

public class UnifiedBannerView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    /** The placeholder has a single creative, so there is nothing to rotate. */
    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        handler.post(() -> {
            removeAllViews();
            addView(AdPlaceholder.block(getContext(), 0xFF1565C0, listener::onADClicked, listener::onADClosed),
                    AdPlaceholder.MATCH, AdPlaceholder.MATCH);
            listener.onADReceive();
            AdPlaceholder.onShown(this, handler, listener::onADExposure);
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
