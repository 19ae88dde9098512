/*
 * Stand-in for the ByteDance ad SDK (com.bytedance.sdk.openadsdk), an ad service that is not
 * rebuilt: a reward video; showing it "plays" a full-screen placeholder that counts down, then
 * reports video complete and the verified reward of the ad slot; closing it (its close control or
 * back) reports close, after a skip when closed early.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import standin.ads.AdPlaceholder;

public class TTRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean verify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AdSlot slot;
    private RewardAdInteractionListener listener;
    private Dialog dialog;
    private Runnable countdown;
    private boolean complete;

    TTRewardVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /** The placeholder is not an app-download ad, so there is no download to report. */
    public void setDownloadListener(TTAppDownloadListener downloadListener) {
    }

    public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scene, String sceneName) {
        if (dialog != null) {
            return;
        }
        FrameLayout block = AdPlaceholder.block(activity, 0xFF2E7D32, listener::onAdVideoBarClick, () -> dialog.dismiss());
        TextView timer = AdPlaceholder.text(activity, "", 16);
        block.addView(timer, new FrameLayout.LayoutParams(AdPlaceholder.WRAP, AdPlaceholder.WRAP, Gravity.BOTTOM));
        dialog = AdPlaceholder.dialog(activity, block, AdPlaceholder.MATCH, AdPlaceholder.MATCH, () -> {
            handler.removeCallbacks(countdown);
            if (!complete) {
                handler.post(listener::onSkippedVideo);
            }
            handler.post(listener::onAdClose);
        });
        dialog.show();
        handler.post(listener::onAdShow);
        countdown = AdPlaceholder.countdown(handler, AdPlaceholder.SECONDS, s -> timer.setText(s + " s"), () -> {
            complete = true;
            timer.setText("");
            listener.onVideoComplete();
            listener.onRewardVerify(true, slot.rewardAmount, slot.rewardName);
        });
    }
}
