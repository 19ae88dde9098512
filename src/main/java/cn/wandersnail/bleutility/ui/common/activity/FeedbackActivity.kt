/*
 * Shows the feedback screen by placing a new FeedbackFragment into the shared container layout
 * under the feedback title.
 */
package cn.wandersnail.bleutility.ui.common.activity

import android.os.Bundle
import cn.wandersnail.bleutility.ui.common.fragment.FeedbackFragment
import navovo.blehelper.R

class FeedbackActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.feedback)
        setContentView(R.layout.layout_container)
        supportFragmentManager.beginTransaction().replace(R.id.container, FeedbackFragment()).commitAllowingStateLoss()
    }
}
