/*
 * Shows a web page inside the app: the page of the "url" extra in a WebView, under a toolbar
 * titled with the "title" extra. Links open in the same view, and back goes back through the
 * pages opened there before it leaves the screen.
 */
package cn.wandersnail.bleutility.ui.common.activity

import android.os.Bundle
import android.webkit.WebViewClient
import kotlinx.android.synthetic.main.activity_webview.*
import navovo.blehelper.R

class WebViewActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        setSupportActionBar(toolbar)
        title = intent.getStringExtra("title")
        // Without a client, a link would leave the app for the browser.
        webView.webViewClient = WebViewClient()
        intent.getStringExtra("url")?.let { webView.loadUrl(it) }
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }
}
