/*
 * Serves as the base for the app's screens. It wraps the base context in a locale configuration,
 * applies the saved language and theme on creation, and makes the toolbar's home button act as
 * back.
 */
package cn.wandersnail.bleutility.ui.common.activity

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import cn.wandersnail.bleutility.helper.AppHelper
import com.tencent.mmkv.MMKV

abstract class BaseActivity: AppCompatActivity() {

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase?.createConfigurationContext(AppHelper.createLocaleConfiguration(newBase)))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppHelper.applyLanguage(this)
        // Falls back to theme 7 when no app_theme value is stored. setTheme runs here, before
        // subclasses call setContentView after super.onCreate, so their layouts inflate with this
        // theme.
        val theme = MMKV.defaultMMKV().decodeInt("app_theme", 7)
        setTheme(AppHelper.getThemeStyle(theme))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun setSupportActionBar(toolbar: Toolbar?) {
        super.setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }
}
