/*
 * Hosts a DailyLogsFragment in the shared container layout and passes the date string from the
 * launching intent through as its argument.
 */
package cn.wandersnail.bleutility.ui.common.activity

import android.os.Bundle
import cn.wandersnail.bleutility.ui.common.fragment.DailyLogsFragment
import navovo.blehelper.R

class DailyLogsActivity : BaseActivity() {

    companion object {
        const val EXTRA_DATE = "DATE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.log)
        setContentView(R.layout.layout_container)
        val args = Bundle().also {
            it.putString(EXTRA_DATE, intent.getStringExtra(EXTRA_DATE))
        }
        // The fragment factory creates the fragment, and the bundle is attached before the replace
        // transaction. The date is null when the intent carries no such extra.
        supportFragmentManager.fragmentFactory.instantiate(DailyLogsFragment::class.java.classLoader!!, DailyLogsFragment::class.java.name).also { 
            it.arguments = args
            supportFragmentManager.beginTransaction().replace(R.id.container, it).commitAllowingStateLoss()
        }
    }
}
