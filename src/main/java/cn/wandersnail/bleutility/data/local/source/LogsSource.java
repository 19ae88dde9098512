package cn.wandersnail.bleutility.data.local.source;

import cn.wandersnail.bleutility.provider.Clearable;
import cn.wandersnail.bleutility.callback.ValueCallback;
import cn.wandersnail.bleutility.data.local.entity.Logs;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 数据源接口
 *
 */
public interface LogsSource extends Clearable{
    /** 删除所有日志。 */
    void deleteAll();
    /** 查询日志。 */
    void search(@NotNull String device, @NotNull String content, @NotNull ValueCallback<List<Logs>> cb);
    /** 获取有日志的设备列表。 */
    void getDevices(@NotNull ValueCallback<List<String>> cb);
    /** 根据设备删除日志。 */
    void deleteByDevice(@NotNull String device);
    /** 根据设备获取日志。 */
    void getByDevice(@NotNull String device, @NotNull ValueCallback<List<Logs>> cb);
    /** 插入日志。 */
    void insert(@NotNull Logs logs);
}
