/*
 * Mutable settings holder whose setters store values as given, with no range check or coupling
 * between flags.
 */
package cn.wandersnail.bleutility.ui.standard.peripheral;

/**
 * Notify and hex display start on, with interval 500. Running and paused start off.
 */
public final class PeripheralSettings {
   private boolean notifyEnabled = true; 
   private boolean showHex = true;
   private int interval = 500;
   /**
    * The setters leave running and paused independent, so both can be true at once.
    */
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

    public final boolean isShowHex() {
        return showHex;
    }

    public final void setShowHex(boolean value) {
        this.showHex = value;
    }

    public final int getInterval() {
        return interval;
    }

    /**
     * Accepts any int, including zero or negative values.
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
