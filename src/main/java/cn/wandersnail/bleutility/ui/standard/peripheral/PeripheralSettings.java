package cn.wandersnail.bleutility.ui.standard.peripheral;

/**
 * Notify and auto reconnect start on, with interval 500. Running and paused start off.
 */
public final class PeripheralSettings {
   private boolean notifyEnabled = true; 
   private boolean autoReconnect = true;
   private int interval = 500;
   private boolean running;
    private boolean paused;

    public PeripheralSettings() {
    }
    
    public final boolean isRunning() {
        return running;
    }

    public final void setRunning(boolean running) {
        this.running = running;
    }

    public final boolean isAutoReconnect() {
        return autoReconnect;
    }

    public final void setAutoReconnect(boolean value) {
        this.autoReconnect = value;
    }

    public final int getInterval() {
        return interval;
    }

    /**
     * Stores any value, including zero or a negative one. Callers must check the range themselves.
     */
    public final void setInterval(int value) {
        this.interval = value;
    }

    public final boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    public final void setNotifyEnabled(boolean value) {
        this.notifyEnabled = value;
    }

    public final boolean isPaused() {
        return paused;
    }

    public final void setPaused(boolean value) {
        this.paused = value;
    }
}
