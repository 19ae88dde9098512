/*
 * Reports that an operation finished, with a nullable error on failure.
 */
package cn.wandersnail.bleutility.callback;

import org.jetbrains.annotations.Nullable;

public interface CompletionCallback {
    /**
     * 成功
     */
    void onSuccess();
    /**
     * 错误
     */
    void onError(@Nullable Throwable t);
}
