/*
 * Stand-in for the ByteDance ad SDK (com.bytedance.sdk.openadsdk), an ad service that is not
 * rebuilt: an express ad (banner, native or interstitial); render() makes the placeholder view and
 * reports render success, then show once on screen; a click reports clicked; its close control
 * dismisses an interstitial's dialog (dismiss) or else reports a dislike choice (selected).
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import standin.ads.AdPlaceholder;

public class TTNativeExpressAd {
    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);

        void onAdDismiss();
    }

    /** Interaction type of the placeholder: a landing page. */
    static final int TYPE_LANDING_PAGE = 2;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final AdSlot slot;
    private AdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislike;
    private View view;
    private Dialog dialog;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    /** The placeholder has a single creative, so there is nothing to rotate. */
    public void setSlideIntervalTime(int millis) {
    }

    public void setExpressInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislike = callback;
    }

    public void render() {
        handler.post(() -> {
            view = AdPlaceholder.block(context, 0xFF2E7D32, () -> listener.onAdClicked(view, TYPE_LANDING_PAGE),
                    this::close);
            view.setLayoutParams(new ViewGroup.LayoutParams(size(slot.expressWidth, AdPlaceholder.MATCH),
                    size(slot.expressHeight, AdPlaceholder.dp(context, 160))));
            AdPlaceholder.onShown(view, handler, () -> listener.onAdShow(view, TYPE_LANDING_PAGE));
            listener.onRenderSuccess(view, slot.expressWidth, slot.expressHeight);
        });
    }

    private int size(float dp, int otherwise) {
        return dp > 0 ? AdPlaceholder.dp(context, dp) : otherwise;
    }

    private void close() {
        if (dialog != null) {
            dialog.dismiss();
        } else if (dislike != null) {
            handler.post(() -> dislike.onSelected(0, "Not interested"));
        }
    }

    public void showInteractionExpressAd(Activity activity) {
        if (dialog != null) {
            return;
        }
        ViewGroup.LayoutParams size = view.getLayoutParams();
        dialog = AdPlaceholder.dialog(activity, view, size.width, size.height, () -> {
            dialog = null;
            handler.post(listener::onAdDismiss);
        });
        dialog.show();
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
