/*
 * Hosts a LogsManageFragment and sends back presses to it first. Normal back handling runs only
 * when the fragment does not consume the press.
 */
package cn.wandersnail.bleutility.ui.common.activity

import android.os.Bundle
import cn.wandersnail.bleutility.ui.common.fragment.LogsManageFragment
import navovo.blehelper.R

class LogsManageActivity : BaseActivity() {
    /**
     * Kept in a field so that onBackPressed talks to the same instance that onCreate adds to the
     * container.
     */
    private val fragment = LogsManageFragment()

    override fun onBackPressed() {
        // the fragment consumes the back press when it returns true
        if (!fragment.handleBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.log_manage)
        setContentView(R.layout.layout_container)
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss()
    }
}
