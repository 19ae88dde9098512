/*
 * Declares the operations a store of fast-send commands offers: deletes that return nothing, a
 * LiveData view of every command, and lookups, updates and adds that answer through callbacks
 * rather than return values. It extends Clearable, and its nested DefaultImpls let callers leave
 * out the completion callback on add and update.
 */
package cn.wandersnail.bleutility.data.local.source;

import androidx.lifecycle.LiveData;

import cn.wandersnail.bleutility.provider.Clearable;
import cn.wandersnail.bleutility.callback.CompletionCallback;
import cn.wandersnail.bleutility.callback.ValueCallback;
import cn.wandersnail.bleutility.data.local.entity.FastSendCmd;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 数据源接口
 *
 */
@kotlin.Deprecated(message = "弃用")
public interface FastSendCmdSource extends Clearable {
    void deleteAll();
    @NotNull
    LiveData<List<FastSendCmd>> getAll();
    void deleteById(long id);
    /**
     * Lookups take both the hex flag and the text value as the search key, and deliver their
     * answer through cb.
     */
    void find(boolean hex, @NotNull String value, @NotNull ValueCallback<FastSendCmd> cb);
    /**
     * The annotation allows a null cb when the caller does not need to know that the update
     * finished.
     */
    void update(@NotNull FastSendCmd cmd, @Nullable CompletionCallback cb);
    void add(@NotNull FastSendCmd cmd, @Nullable CompletionCallback cb);
    void exists(boolean hex, @NotNull String value, @NotNull ValueCallback<Boolean> cb);
    /**
     * Static helpers for calls that leave out optional arguments. In mask, bit value 2 marks
     * cb as omitted, so it becomes null.
     */
    final class DefaultImpls {
        public static void add$default(FastSendCmdSource instance, FastSendCmd cmd, CompletionCallback cb, int mask, Object obj) {
            // A non-null final argument marks a super call, which these helpers reject, so callers
            // pass null there.
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: add");
            } else {
                // Example: mask = 2 forces cb to null; mask = 0 keeps the given cb.
                if ((mask & 2) != 0) {
                    cb = null;
                }
                instance.add(cmd, cb);
            }
        }

        public static void update$default(FastSendCmdSource instance, FastSendCmd cmd, CompletionCallback cb, int mask, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: update");
            } else {
                // Same mask rule as in add: only bit 2 is checked, and any other bits leave cb as
                // given.
                if ((mask & 2) != 0) {
                    cb = null;
                }
                instance.update(cmd, cb);
            }
        }
    }
}
