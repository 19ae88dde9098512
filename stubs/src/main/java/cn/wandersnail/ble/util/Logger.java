/*
 * Stand-in for the maker's BLE library (cn.wandersnail.ble), which cannot be had: the log sink
 * given to the EasyBLE builder. priority is an android.util.Log level; type is 1 for scan lines
 * and 0 for the rest.
 */
package cn.wandersnail.ble.util;

public interface Logger {
    boolean isEnabled();

    void setEnabled(boolean isEnabled);

    void log(int priority, int type, String msg);

    void log(int priority, int type, String msg, Throwable tr);
}
