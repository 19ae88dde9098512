/*
 * Provides a base ViewModel that holds an Application and a Clearable data source, plus a
 * ViewModelProvider factory that builds subclasses by reflection. The Factory looks up a
 * constructor taking (Application, dataSourceClass) and makes it accessible, so non-public
 * constructors work too. It then passes in the stored application and dataSource.
 */
package cn.wandersnail.bleutility.data.local.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import cn.wandersnail.bleutility.provider.Clearable
import java.lang.reflect.InvocationTargetException

open class BaseAndroidViewModel<S: Clearable>(application: Application, protected val dataSource: S) :
    AndroidViewModel(application) {

    class Factory(private val dataSourceClass: Class<*>, private val application: Application, private val dataSource: Clearable) : ViewModelProvider.Factory {
        override fun <T: ViewModel> create(cls: Class<T>): T {
            return try {
                //ViewModel的构造器参数为（Application, dataSourceClass）
                val constructor = cls.getDeclaredConstructor(Application::class.java, dataSourceClass)
                constructor.isAccessible = true
                // newInstance throws IllegalArgumentException if dataSource is not an instance of
                // dataSourceClass, and that exception is not among those caught below.
                constructor.newInstance(application, dataSource) as T
            } catch (e: NoSuchMethodException) {
                throw RuntimeException("Cannot create an instance of $cls", e)
            } catch (e: IllegalAccessException) {
                throw RuntimeException("Cannot create an instance of $cls", e)
            } catch (e: InstantiationException) {
                throw RuntimeException("Cannot create an instance of $cls", e)
            } catch (e: InvocationTargetException) {
                // An exception thrown inside the constructor arrives wrapped in
                // InvocationTargetException and is wrapped again here with the original as its
                // cause.
                throw RuntimeException("Cannot create an instance of $cls", e)
            }
        }
    }
}
