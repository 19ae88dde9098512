/*
 * Stand-in for the ByteDance ad SDK (com.bytedance.sdk.openadsdk), an ad service that is not
 * rebuilt: a splash ad whose view is the placeholder with a skip control; once on screen it reports
 * show, counts down on the skip control and then reports time over; skip reports skip, a click
 * clicked.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import standin.ads.AdPlaceholder;

public class TTSplashAd {
    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final FrameLayout view;
    private final TextView skip;
    private AdInteractionListener listener;

    TTSplashAd(Context context) {
        view = AdPlaceholder.block(context, 0xFF2E7D32,
                () -> listener.onAdClicked(getSplashView(), TTNativeExpressAd.TYPE_LANDING_PAGE), null);
        view.setLayoutParams(new ViewGroup.LayoutParams(AdPlaceholder.MATCH, AdPlaceholder.MATCH));
        skip = AdPlaceholder.control(view, "Skip", () -> end(false));
        AdPlaceholder.onShown(view, handler, () -> {
            listener.onAdShow(view, TTNativeExpressAd.TYPE_LANDING_PAGE);
            AdPlaceholder.countdown(handler, AdPlaceholder.SECONDS, s -> skip.setText("Skip " + s), () -> end(true));
        });
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    private void end(boolean timeOver) {
        handler.removeCallbacksAndMessages(null);
        skip.setOnClickListener(null);
        if (timeOver) {
            listener.onAdTimeOver();
        } else {
            listener.onAdSkip();
        }
    }
}
