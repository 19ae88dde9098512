/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), an ad service that is not rebuilt: a reward video
 * whose load is at once loaded and cached; showAD() "plays" a full-screen placeholder that counts
 * down, then reports video complete and the reward; closing it (its close control or back) reports
 * close, with no reward when closed early.
 */
package com.qq.e.ads.rewardvideo;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import standin.ads.AdPlaceholder;

public class RewardVideoAD {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final RewardVideoADListener listener;
    private Dialog dialog;
    private Runnable countdown;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.context = context;
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(listener::onADLoad);
        handler.post(listener::onVideoCached);
    }

    public void showAD() {
        if (dialog != null) {
            return;
        }
        FrameLayout block = AdPlaceholder.block(context, 0xFF1565C0, listener::onADClick, () -> dialog.dismiss());
        TextView timer = AdPlaceholder.text(context, "", 16);
        block.addView(timer, new FrameLayout.LayoutParams(AdPlaceholder.WRAP, AdPlaceholder.WRAP, Gravity.BOTTOM));
        dialog = AdPlaceholder.dialog(context, block, AdPlaceholder.MATCH, AdPlaceholder.MATCH, () -> {
            handler.removeCallbacks(countdown);
            handler.post(listener::onADClose);
        });
        dialog.show();
        handler.post(listener::onADShow);
        handler.post(listener::onADExpose);
        countdown = AdPlaceholder.countdown(handler, AdPlaceholder.SECONDS, s -> timer.setText(s + " s"), () -> {
            timer.setText("");
            listener.onVideoComplete();
            listener.onReward();
        });
    }
}
