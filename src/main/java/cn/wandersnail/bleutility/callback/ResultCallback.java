/*
 * Delivers an operation's typed result, or a non-null error on failure.
 */
package cn.wandersnail.bleutility.callback;

import org.jetbrains.annotations.NotNull;

public interface ResultCallback<T> {
    /**
     * 成功
     */
    void onSuccess(T t);
    /**
     * 错误
     */
    void onError(@NotNull Throwable t);
}
