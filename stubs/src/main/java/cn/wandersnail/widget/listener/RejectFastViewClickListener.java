/*
 * Stand-in for the maker's widget library (cn.wandersnail.widget), which cannot be had: a click
 * listener that passes a click to onAccept only if at least the minimum interval has passed since
 * the last accepted click; faster clicks go to onReject.
 */
package cn.wandersnail.widget.listener;

import android.os.SystemClock;
import android.view.View;

public class RejectFastViewClickListener implements View.OnClickListener {
    private final int minIntervalMillis;
    private final RejectableViewClickCallback callback;
    private long lastAcceptTime;
    private boolean accepted;

    public RejectFastViewClickListener(int minIntervalMillis, RejectableViewClickCallback callback) {
        this.minIntervalMillis = minIntervalMillis;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (accepted && now - lastAcceptTime < minIntervalMillis) {
            callback.onReject(view);
        } else {
            accepted = true;
            lastAcceptTime = now;
            callback.onAccept(view);
        }
    }
}
