package cn.wandersnail.bleutility.callback;

/**
 * Delivers values one at a time, then onComplete once they are all given.
 */
public interface ValueCallback<T> {
    /**
     * 获取到值
     *
     * @param value 值
     */
    public void onValue(T value);
    /**
     * 完成
     */
    public void onComplete();
}
