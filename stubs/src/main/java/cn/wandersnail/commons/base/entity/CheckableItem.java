/*
 * Stand-in for the maker's commons library (cn.wandersnail.commons), which cannot be had: a value
 * with a checked flag, for choice lists.
 */
package cn.wandersnail.commons.base.entity;

public class CheckableItem<T> {
    private final T data;
    private boolean checked;

    public CheckableItem(T data) {
        this(data, false);
    }

    public CheckableItem(T data, boolean checked) {
        this.data = data;
        this.checked = checked;
    }

    public T getData() {
        return data;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
