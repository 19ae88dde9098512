/*
 * Hosts one favorites fragment inside the shared container layout, placing it again each time the
 * activity is created.
 */
package cn.wandersnail.bleutility.ui.common.activity

import android.os.Bundle
import cn.wandersnail.bleutility.ui.common.fragment.MyFavorFragment
import navovo.blehelper.R

class MyFavorActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.my_favor)
        setContentView(R.layout.layout_container)
        // Allowing state loss lets the commit go through even after state was saved.
        supportFragmentManager.beginTransaction().replace(R.id.container, MyFavorFragment())
            .commitAllowingStateLoss()
    }
}
