/*
 * Defines storage for the history of written values. Both read methods return LiveData lists
 * capped by size, deletes take no callback, and insert reports completion through an optional
 * callback that DefaultImpls can drop to null.
 */
package cn.wandersnail.bleutility.data.local.source;

import androidx.lifecycle.LiveData;

import cn.wandersnail.bleutility.provider.Clearable;
import cn.wandersnail.bleutility.callback.CompletionCallback;
import cn.wandersnail.bleutility.data.local.entity.WriteHistory;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 数据源接口
 *
 */
@kotlin.Deprecated(message = "弃用")
public interface WriteHistorySource extends Clearable {
    /** 删除所有历史记录 */
    void deleteAll();
    /** 按是否十六进制获取历史记录，数量由size指定 */
    @NotNull
    LiveData<List<WriteHistory>> observeByHex(boolean hex, int size);
    /** 删除历史记录 */
    void delete(@NotNull WriteHistory history);
    /** 获取最近的历史记录，数量由size指定 */
    @NotNull
    LiveData<List<WriteHistory>> observeRecent(int size);
    /** 插入历史记录 */
    void insert(@NotNull WriteHistory history, @Nullable CompletionCallback cb);
    
    /**
     * Helper for insert called without cb: when bit 2 of mask is set, cb is replaced with null before
     * delegating.
     */
    final class DefaultImpls {
        public static void insert$default(WriteHistorySource instance, WriteHistory history, CompletionCallback cb, int mask, Object obj) {
            // A non-null obj is rejected with UnsupportedOperationException, so callers must pass
            // null there.
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: insert");
            } else {
                // Example: mask 2 or 6 sends null to insert, while mask 0 or 4 keeps cb.
                if ((mask & 2) != 0) {
                    cb = null;
                }
                instance.insert(history, cb);
            }
        }
    }
}
