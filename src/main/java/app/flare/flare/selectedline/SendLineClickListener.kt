package app.flare.flare.selectedline

import android.view.View
import android.widget.EditText
import android.widget.Toast
import app.flare.flare.R

internal class SendLineClickListener(private val activity: SelectedLineActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val etPhone = activity.findViewById<EditText>(R.id.etPhoneLineNotLaunched)
        val phoneNumber = etPhone.text.toString()
        // Input shorter than 14 characters after trimming is rejected with a toast. The untrimmed
        // text is what gets sent.
        if (phoneNumber.trim().length < 14) {
            Toast.makeText(activity, "ادخل رقم صحيح", Toast.LENGTH_SHORT).show()
        } else {
            // JSON line data takes precedence (the current page's key: mode 0 selected, else
            // opposite), and otherwise the live line at selectedIndex is used. With neither,
            // nothing is sent and no toast shows.
            if (activity.lineCollectionJson != null) {
                activity.presenter.registerPhone(phoneNumber, if (activity.mode == 0) activity.lineCollectionJson!! else activity.oppositeLineKey!!)
                Toast.makeText(activity, "سيتم اشعارك عندما يضاف الأوتوبيس", Toast.LENGTH_SHORT).show()
            } else if (activity.lineCollection?.liveLines != null) {
                activity.presenter.registerPhone(phoneNumber, activity.lineCollection!!.liveLines[activity.selectedIndex!!].lineId)
                Toast.makeText(activity, "سيتم اشعارك عندما يضاف الأوتوبيس", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
