package cn.wandersnail.bleutility.ui.standard

import android.app.Application
import androidx.annotation.StringRes
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import cn.wandersnail.bleutility.MyApplication

/**
 * View model of the standard edition's screens; it observes the lifecycle of the screen that owns
 * it (see BaseBindingActivity and BaseBindingFragment).
 */
abstract class BaseViewModel : ViewModel(), DefaultLifecycleObserver {
    /**
     * The application, for resources and system services.
     */
    fun application(): Application = MyApplication.getInstance()

    fun string(@StringRes id: Int): String = application().getString(id)

    @Suppress("UNCHECKED_CAST")
    fun <T : Application> getApplication(): T = application() as T
}
