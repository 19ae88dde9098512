/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), an ad service that is not rebuilt: an
 * interstitial whose load gives a placeholder image ad (pattern type 1) and whose show() puts it in
 * a dialog: received, opened, exposure, clicked and closed reach the listener on the main thread.
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import com.qq.e.ads.cfg.VideoOption;
import standin.ads.AdPlaceholder;

public class UnifiedInterstitialAD {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final UnifiedInterstitialADListener listener;
    private Dialog dialog;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** The placeholder is an image ad, so video options do not apply. */
    public void setVideoOption(VideoOption option) {
    }

    public void setVideoPlayPolicy(int policy) {
    }

    /** Only video ads (pattern type 2) report media events; the placeholder is an image ad. */
    public void setMediaListener(UnifiedInterstitialMediaListener mediaListener) {
    }

    public int getAdPatternType() {
        return 1;
    }

    public void loadAD() {
        handler.post(listener::onADReceive);
    }

    public void show() {
        if (dialog != null) {
            return;
        }
        int size = AdPlaceholder.dp(activity, 300);
        dialog = AdPlaceholder.dialog(activity,
                AdPlaceholder.block(activity, 0xFF1565C0, listener::onADClicked, this::close), size, size, () -> {
                    dialog = null;
                    handler.post(listener::onADClosed);
                });
        dialog.show();
        handler.post(listener::onADOpened);
        handler.post(listener::onADExposure);
    }

    public void close() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        }
    }
}
