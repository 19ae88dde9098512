/*
 * Describes storage for favourite devices, keyed by MAC address for delete and find, exposing the
 * full list as LiveData and reporting insert and update outcomes through optional callbacks. The
 * one-argument default insert and update forward to the two-argument forms with a null callback,
 * which matches what the static DefaultImpls helpers do when bit 2 of their mask is set.
 */
package cn.wandersnail.bleutility.data.local.source;

import androidx.lifecycle.LiveData;

import cn.wandersnail.bleutility.provider.Clearable;
import cn.wandersnail.bleutility.callback.CompletionCallback;
import cn.wandersnail.bleutility.callback.ValueCallback;
import cn.wandersnail.bleutility.data.local.entity.FavorDevice;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 数据源接口
 *
 */
public interface FavorDeviceSource extends Clearable{
    /** 获取所有收藏设备。 */
    @NotNull
    LiveData<List<FavorDevice>> getAll();
    /** 根据设备的mac地址删除设备。 */
    void delete(@NotNull String mac);
    /** 查询设备。 */
    void find(@NotNull String mac, @NotNull ValueCallback<FavorDevice> cb);
    /** 插入设备。 */
    void insert(@NotNull FavorDevice device, @Nullable CompletionCallback cb);
    /** 更新设备。 */
    void update(@NotNull FavorDevice device, @Nullable CompletionCallback cb);
    /** 插入设备，不关心结果。 */
    default void insert(@NotNull FavorDevice device) {
        // Forwards null, so any implementation of the two-argument insert must accept a null
        // callback.
        insert(device, null);
    }
    /** 更新设备，不关心结果。 */
    default void update(@NotNull FavorDevice device) {
        update(device, null);
    }
    
    /**
     * Default-argument helpers: bit 2 of mask marks the callback as omitted, and it is then passed on
     * as null.
     */
    final class DefaultImpls {
        public static void insert$default(FavorDeviceSource instance, FavorDevice device, CompletionCallback cb, int mask, Object obj) {
            // Any non-null obj makes the helper throw before delegating; only a null obj reaches
            // the instance method.
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: insert");
            } else {
                if ((mask & 2) != 0) {
                    cb = null;
                }
                instance.insert(device, cb);
            }
        }

        public static void update$default(FavorDeviceSource instance, FavorDevice device, CompletionCallback cb, int mask, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: update");
            } else {
                // Example: mask 3 still clears cb because bit 2 is set, while mask 1 leaves it as
                // given.
                if ((mask & 2) != 0) {
                    cb = null;
                }
                instance.update(device, cb);
            }
        }
    }
}
