/*
 * Opens the URL from the "linkURL" intent extra in the wvLink web view, with JavaScript enabled.
 */
package app.flare.flare.mainactivity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import app.flare.flare.R
import kotlinx.android.synthetic.main.web_view_link.*

class LinkWebView : AppCompatActivity() {

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super so the slide-down exit animation replaces the default transition for
        // the closing activity.
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.web_view_link)
        val data = intent.getStringExtra("linkURL")
        val webSettings = wvLink.settings
        webSettings.javaScriptEnabled = true
        wvLink.loadUrl(data)
    }

}
