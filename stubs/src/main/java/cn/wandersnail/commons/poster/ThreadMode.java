/*
 * Stand-in for the maker's commons library (cn.wandersnail.commons), which cannot be had: the
 * thread an observer method is called on.
 */
package cn.wandersnail.commons.poster;

public enum ThreadMode {
    /** The main (UI) thread. */
    MAIN,
    /** A background thread. */
    BACKGROUND
}
