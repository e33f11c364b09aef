/*
 * Click handler that opens LinkWebView on a fixed page, passing the address under the "linkURL"
 * extra.
 */
package app.flare.flare.lineresults

import android.content.Intent
import android.view.View

import app.flare.flare.R
import app.flare.flare.mainactivity.LinkWebView

internal class NoLineClickListener(private val activity: LinesResultActivity): View.OnClickListener {

    override fun onClick(view: View) {
        val intent = Intent(activity, LinkWebView::class.java)
        intent.putExtra("linkURL", "https://www.busapp.example/lines/noline")
        activity.startActivity(intent)
        // Called right after startActivity so the push-up animation applies to that transition.
        activity.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out)
    }

}
