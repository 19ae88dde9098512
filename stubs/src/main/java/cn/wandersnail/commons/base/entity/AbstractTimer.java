/*
 * Stand-in for the maker's commons library (cn.wandersnail.commons), which cannot be had: a
 * repeating timer whose onTick runs on the main thread or on a background thread.
 */
package cn.wandersnail.commons.base.entity;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class AbstractTimer {
    private final boolean callbackOnMainThread;
    private Handler handler;
    private Runnable mainTick;
    private ScheduledExecutorService executor;
    private volatile boolean running;

    /**
     * @param callbackOnMainThread true: onTick runs on the main thread; false: on a background
     *                             thread of this timer
     */
    public AbstractTimer(boolean callbackOnMainThread) {
        this.callbackOnMainThread = callbackOnMainThread;
    }

    public abstract void onTick();

    /** First tick after delayMillis, then one every periodMillis until stop(); restarts if running. */
    public synchronized void start(long delayMillis, long periodMillis) {
        stop();
        running = true;
        if (callbackOnMainThread) {
            handler = new Handler(Looper.getMainLooper());
            final Handler h = handler;
            mainTick = new Runnable() {
                @Override
                public void run() {
                    h.postDelayed(this, periodMillis);
                    onTick();
                }
            };
            handler.postDelayed(mainTick, delayMillis);
        } else {
            executor = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread thread = new Thread(r, "AbstractTimer");
                thread.setDaemon(true);
                return thread;
            });
            executor.scheduleAtFixedRate(this::onTick, delayMillis, Math.max(1, periodMillis), TimeUnit.MILLISECONDS);
        }
    }

    public synchronized void stop() {
        running = false;
        if (handler != null) {
            handler.removeCallbacks(mainTick);
            handler = null;
            mainTick = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public boolean isRunning() {
        return running;
    }
}
