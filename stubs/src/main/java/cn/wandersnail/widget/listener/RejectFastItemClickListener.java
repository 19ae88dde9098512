/*
 * Stand-in for the maker's widget library (cn.wandersnail.widget), which cannot be had: an item
 * click listener that passes a click to onAccept only if at least the minimum interval has passed
 * since the last accepted click; faster clicks go to onReject.
 */
package cn.wandersnail.widget.listener;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

public class RejectFastItemClickListener implements AdapterView.OnItemClickListener {
    private final int minIntervalMillis;
    private final RejectableItemClickCallback callback;
    private long lastAcceptTime;
    private boolean accepted;

    public RejectFastItemClickListener(RejectableItemClickCallback callback) {
        this(1000, callback);
    }

    public RejectFastItemClickListener(int minIntervalMillis, RejectableItemClickCallback callback) {
        this.minIntervalMillis = minIntervalMillis;
        this.callback = callback;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long now = SystemClock.elapsedRealtime();
        if (accepted && now - lastAcceptTime < minIntervalMillis) {
            callback.onReject(parent, view, position, id);
        } else {
            accepted = true;
            lastAcceptTime = now;
            callback.onAccept(parent, view, position, id);
        }
    }
}
