/*
 * Lazily creates and caches one implementation object per data source interface. Each supported
 * interface maps to a fixed implementation class, which is instantiated by reflection through its
 * no-argument constructor. getDataSource first looks in the cache, keyed by the requested
 * interface. On a miss it resolves the implementation through getDataSourceImplClass, builds it,
 * and stores the new object for later calls.
 */
package cn.wandersnail.bleutility.provider

import cn.wandersnail.bleutility.data.local.source.FastSendCmdLocalSource
import cn.wandersnail.bleutility.data.local.source.FastSendCmdSource
import cn.wandersnail.bleutility.data.local.source.FavorDeviceLocalSource
import cn.wandersnail.bleutility.data.local.source.FavorDeviceSource
import cn.wandersnail.bleutility.data.local.source.LogsLocalSource
import cn.wandersnail.bleutility.data.local.source.LogsSource
import cn.wandersnail.bleutility.data.local.source.WriteHistoryRepository
import cn.wandersnail.bleutility.data.local.source.WriteHistorySource
import java.lang.reflect.InvocationTargetException

class DataSourceProvider {
    private val instances = HashMap<Class<*>, Clearable>()

    /**
     * Unsupported interfaces fail with IllegalArgumentException. getDataSource does not catch it,
     * so it reaches the caller unwrapped.
     */
    private fun <S : Clearable> getDataSourceImplClass(cls: Class<S>): Class<out Clearable> {
        return when (cls) {
            FavorDeviceSource::class.java -> {
                FavorDeviceLocalSource::class.java
            }
            LogsSource::class.java -> {
                LogsLocalSource::class.java
            }
            WriteHistorySource::class.java -> {
                WriteHistoryRepository::class.java
            }
            FastSendCmdSource::class.java -> {
                FastSendCmdLocalSource::class.java
            }
            else -> {
                throw IllegalArgumentException("不支持的类: $cls")
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <S : Clearable> getDataSource(cls: Class<S>): S {
        var dataSource: Clearable?
        try {
            dataSource = instances[cls]
            if (dataSource != null) {
                return dataSource as S
            }
            val clz = getDataSourceImplClass(cls) as Class<out S>
            val ctor = clz.getDeclaredConstructor()
            // This makes a private no-argument constructor usable. A class without one fails with
            // NoSuchMethodException, which is rethrown below as RuntimeException.
            ctor.isAccessible = true
            dataSource = ctor.newInstance()
            // The object is cached under the requested interface, so a second
            // getDataSource(LogsSource::class.java) returns this same LogsLocalSource.
            instances[cls] = dataSource
        } catch (e: NoSuchMethodException) {
            throw RuntimeException("Cannot create an instance of $cls", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $cls", e)
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $cls", e)
        } catch (e: InvocationTargetException) {
            throw RuntimeException("Cannot create an instance of $cls", e)
        }
        return dataSource as S
    }
}
