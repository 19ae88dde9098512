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
    void search(@NotNull String date, @NotNull String keyword, @NotNull ValueCallback<List<Logs>> cb);
    /** 获取有日志的日期列表。 */
    void getDates(@NotNull ValueCallback<List<String>> cb);
    /** 根据日期删除日志。 */
    void deleteByDate(@NotNull String date);
    /** 根据日期获取日志。 */
    void getByDate(@NotNull String date, @NotNull ValueCallback<List<Logs>> cb);
    /** 插入日志。 */
    void insert(@NotNull Logs logs);
}
