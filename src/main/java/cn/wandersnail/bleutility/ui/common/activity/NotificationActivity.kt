/*
 * An activity that ends itself during creation without setting any layout.
 */
package cn.wandersnail.bleutility.ui.common.activity

import android.app.Activity
import android.os.Bundle

class NotificationActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Closes right away, shows nothing
        finish()
    }
}
