/*
 * Shows a splash advertisement inside the layout's container and closes itself when the ad ends or
 * when no ad is available. The ad object is created once in onCreate and then follows the activity
 * lifecycle: it is paused and resumed with the activity and destroyed in onDestroy.
 */
package cn.wandersnail.bleutility.ui.standard.main

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import cn.wandersnail.bleutility.helper.AppHelper
import cn.wandersnail.bleutility.model.AdHelper
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.router.SplashAd
import navovo.blehelper.R

class SplashAdActivity : AppCompatActivity() {
    private var splashAd: SplashAd? = null

    override fun attachBaseContext(newBase: Context?) {
        // Wraps the incoming context with the app's locale configuration so resources load in the
        // chosen language; a null base is passed on as null.
        super.attachBaseContext(newBase?.createConfigurationContext(AppHelper.createLocaleConfiguration(newBase)))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // May return null, in which case there is nothing to show and the activity finishes at
        // once.
        splashAd = AdHelper.getSplashAd(this, findViewById<FrameLayout>(R.id.container), UiUtils.getDisplayScreenHeight())
        if (splashAd == null) {
            finish()
        } else {
            // The callback runs when the ad is done and closes the splash screen.
            splashAd!!.show {
                finish()
            }
        }
    }

    override fun onDestroy() {
        splashAd?.destroy()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back and Home key events are consumed so they skip the default handling while the ad is
        // up; all other keys go to the superclass.
        return if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            true
        } else super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        splashAd?.pause()
    }

    override fun onResume() {
        super.onResume()
        splashAd?.resume()
    }
}
