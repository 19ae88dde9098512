/*
 * Holds a value that take hands out once, returning null afterwards; getValue reads it without
 * consuming.
 */
package cn.wandersnail.bleutility.ui.standard;

import org.jetbrains.annotations.Nullable;

public class Event<T> {
    private final T value;
    private boolean consumed = false;

    public Event(T value) {
        this.value = value;
    }

    // Does nothing.
    public static void noop() {}

    @Nullable
    public final T take() {
        // A stored null also returns null, indistinguishable from an already consumed event.
        if (consumed) {
            return null;
        } else {
            consumed = true;
            return value;
        }
    }

    public final boolean isConsumed() {
        return consumed;
    }

    public final T getValue() {
        return value;
    }
}
