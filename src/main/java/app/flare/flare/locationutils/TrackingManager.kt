/*
 * Drives the tracking on/off flow through bottom sheets and the app.flare.driver preferences file.
 * toggleTracking reads the stored flag and opens either the stop sheet or the line-selection
 * sheet. The listeners wired here then call back into toggleTrackingButtonState,
 * saveTrackingSession, applyTrackingState and clearTrackingPrefs. The flag must be flipped before
 * applyTrackingState reads it, and the companion's line list and index are shared by every
 * instance and listener.
 */
package app.flare.flare.locationutils

import android.app.ActivityManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import app.flare.flare.R
import app.flare.flare.adapter.AvatarAdapter
import app.flare.flare.data.models.LineAroundUser
import app.flare.flare.ui.SwitchButton
import app.flare.flare.utils.RepositoryProvider

import com.appsee.Appsee
import com.bumptech.glide.Glide
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import java.util.ArrayList
import java.util.UUID

class TrackingManager : AdapterView.OnItemSelectedListener {

    companion object {
        /**
         * This is the position last reported by onItemSelected, and it keeps its value when lines
         * is cleared.
         */
        var selectedIndex = 0
        /**
         * Lines near the user, shared process-wide. The cancel and confirm listeners empty it, and
         * while it is empty the confirm button shows a toast instead of starting.
         */
        var lines = mutableListOf<LineAroundUser>()
        private val repository = RepositoryProvider.provideRepository()
    }

    /**
     * SubmitNameClickListener calls this once the name and avatar are written, just before it
     * closes the sheet.
     */
    interface SubmitCallback{
        fun onSubmit()
    }

    /**
     * Routes a switch tap by the stored flag. When the flag is on, it opens the stop sheet with no
     * service; when it is off, it opens the line-selection sheet at the given coordinates.
     */
    fun toggleTracking(activity: FragmentActivity, userLat: Double, userLng: Double){
        val busPref = activity.getSharedPreferences("app.flare.driver", Context.MODE_PRIVATE)
        val buttonState = busPref?.getBoolean("tracking-button-state", false)

        if(buttonState!!){
            showStopTrackingDialog(activity)
        }
        else{
            startTracking(activity, userLat, userLng)
        }
    }

    /**
     * Indexes lines directly, so i must be between 0 and lines.size - 1, or an
     * IndexOutOfBoundsException is thrown.
     */
    fun getLineAroundUser(i: Int) : LineAroundUser {
        return lines[i]
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, i: Int, id: Long) {
        selectedIndex = i
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    /**
     * Shows a non-cancelable sheet whose texts and image come from remote config, so only its two
     * buttons close it. btnGotIt turns the switch off, and btnGoOn turns it on and re-enters
     * toggleTracking with the same coordinates.
     */
    fun showSlowSpeedDialog(activity: FragmentActivity, userLat: Double, userLng: Double){

        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val sheetView = activity.layoutInflater.inflate(R.layout.slow_speed_bottomsheet, null)
        val dialog = BottomSheetDialog(activity)
        dialog.setCancelable(false)
        dialog.setContentView(sheetView)

        val btnGotIt = sheetView.findViewById<Button>(R.id.btnGotIt)
        val btnGoOn = sheetView.findViewById<Button>(R.id.btnGoOn)
        val ivSlowSpeed = sheetView.findViewById<ImageView>(R.id.ivSlowSpeed)
        val tvSlowSpeed = sheetView.findViewById<TextView>(R.id.tvSlowSpeed)
        val tvSlowSpeedDecription = sheetView.findViewById<TextView>(R.id.tvSlowSpeedDescription)

        btnGotIt.text = remoteConfig.getString("notAutomotiveButtonText")
        tvSlowSpeed.text = remoteConfig.getString("notAutomotiveTitle")
        tvSlowSpeedDecription.text = remoteConfig.getString("notAutomotiveDescription")
        btnGoOn.text = remoteConfig.getString("notAutomotiveButtonGoOnText")

        Glide.with(activity).load(remoteConfig.getString("notAutomotiveImageURL")).into(ivSlowSpeed)

        val trackingSwitch = activity.findViewById<SwitchButton>(R.id.sTrackMe)

        btnGotIt.setOnClickListener(TrackingOffClickListener(trackingSwitch, dialog))
        // Because btnGoOn goes through toggleTracking, it shows the line-selection sheet when the
        // flag is off and the stop sheet when it is on.
        btnGoOn.setOnClickListener(TrackingOnClickListener(this, trackingSwitch, activity, userLat, userLng, dialog))

        dialog.show()
    }

    fun startTracking(activity: FragmentActivity, userLat: Double, userLng: Double){
        showLinesBottomSheet(userLat, userLng, activity)
    }

    /**
     * This getter and the next two read what saveTrackingSession wrote, and after
     * clearTrackingPrefs they return their defaults.
     */
    fun getBusKey(mContext: Context): String{
        val busPref = mContext.getSharedPreferences("app.flare.driver", Context.MODE_PRIVATE)
        return busPref.getString("tracking-bus-key", "")
    }

    fun getLineKey(mContext: Context): String?{
        val busPref = mContext.getSharedPreferences("app.flare.driver", Context.MODE_PRIVATE)
        return busPref.getString("tracking-line-key", null)
    }

    fun getLineName(mContext: Context): String?{
        val busPref = mContext.getSharedPreferences("app.flare.driver", Context.MODE_PRIVATE)
        return busPref.getString("tracking-line-name", null)
    }

    /**
     * Returns -1 when no value is stored, as after clearTrackingPrefs; getTransitionType follows
     * the same rule.
     */
    fun getActivityType(mContext: Context): Int{
        val busPref = mContext.getSharedPreferences("app.flare.driver", Context.MODE_PRIVATE)
        return busPref.getInt("activity_type", -1)
    }

    fun getTransitionType(mContext: Context): Int{
        val busPref = mContext.getSharedPreferences("app.flare.driver", Context.MODE_PRIVATE)
        return busPref.getInt("transition_type", -1)
    }

    /**
     * Builds the non-cancelable line-selection sheet and wires Confirm and Cancel. It then asks
     * the repository for lines near the given position through LinesLoadCallback, which receives
     * this manager, the sheet and its loading views.
     */
    fun showLinesBottomSheet(userLat: Double, userLng: Double, activity: FragmentActivity){
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val sheetView = activity.layoutInflater.inflate(R.layout.start_tracking_user_bottom_sheet, null)
        val dialog = BottomSheetDialog(activity)

        dialog.setContentView(sheetView)
        dialog.setCancelable(false)

        // Show the sheet fully expanded
        val behavior = BottomSheetBehavior.from(sheetView.parent as View)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED

        // Views
        val tvTitle = sheetView.findViewById<TextView>(R.id.tvTrackingChooseLiseTitle)
        val tvDescription = sheetView.findViewById<TextView>(R.id.tvTrackingChooseLineDescription)
        val btnCancel = sheetView.findViewById<Button>(R.id.btnCancel)
        val btnConfirm = sheetView.findViewById<Button>(R.id.button_start_tracking)
        val pbLinesLoading = sheetView.findViewById<ProgressBar>(R.id.pbLoadingLines)
        val llLines = sheetView.findViewById<LinearLayout>(R.id.llLines)

        // Set the button tint color on every API level
        if (Build.VERSION.SDK_INT >= 21) {
            btnConfirm.backgroundTintList = activity.resources.getColorStateList(R.color.colorPrimaryDarkDriver)
        } else {
            ViewCompat.setBackgroundTintList(btnConfirm, activity.resources.getColorStateList(R.color.colorPrimaryDarkDriver))
        }

        tvTitle.text = remoteConfig.getString("chooseLineTitle")
        tvDescription.text = remoteConfig.getString("chooseLineDescription")
        btnConfirm.text = remoteConfig.getString("chooseLineActionButtonText")

        // Both listeners share this dialog. Confirm only closes it when a session actually starts,
        // so the sheet stays open when lines is empty or when tracking was already on.
        btnConfirm.setOnClickListener(ConfirmLineClickListener(this, activity, dialog))
        btnCancel.setOnClickListener(CancelLineSelectionClickListener(dialog, activity))

        val linesAroundUser = ArrayList<String>()
        // Load the lines around the user's position
        repository.fetchLinesAroundUser(userLat, userLng, LinesLoadCallback(this, linesAroundUser, activity, sheetView, pbLinesLoading, llLines))

        dialog.show()
        Appsee.addEvent("tracking_session_show_lines_list")
    }

    /**
     * Removes every key in app.flare.driver: the tracking flag, the session keys and
     * is-notification-sent. Afterwards the flag reads false and the getters return their defaults.
     */
    fun clearTrackingPrefs(mContext: Context){
        val busPref = mContext.getSharedPreferences("app.flare.driver", Context.MODE_PRIVATE)
        val editor = busPref?.edit()

        editor?.clear()
        editor?.apply()
    }

    /**
     * Flips the stored flag and returns the new value; for example, a stored false becomes true
     * and true is returned. Because apply updates the in-memory map at once, a following read such
     * as applyTrackingState already sees the new value.
     */
    fun toggleTrackingButtonState(mContext: Context): Boolean{
        val busPref = mContext.getSharedPreferences("app.flare.driver", Context.MODE_PRIVATE)
        val buttonState = busPref?.getBoolean("tracking-button-state",  false)

        val editor = busPref?.edit()
        editor?.putBoolean("tracking-button-state", !buttonState!!)
        editor?.apply()

        return !buttonState!!
    }

    /**
     * Stores the line's key and name plus busKey, along with a fresh random tracking-id that is
     * separate from busKey. The tracking flag itself is not touched here.
     */
    fun saveTrackingSession(mContext: Context, lineAroundUser: LineAroundUser, busKey: String){

        val busPref = mContext.getSharedPreferences("app.flare.driver", Context.MODE_PRIVATE)
        val editor = busPref?.edit()
        // Write data needed for session
        editor?.putString("tracking-line-key", lineAroundUser.key)
        editor?.putString("tracking-line-name", lineAroundUser.name)
        editor?.putString("tracking-bus-key", busKey)
        editor?.putString("tracking-id", UUID.randomUUID().toString())
        editor?.apply()

    }

    /**
     * Makes the switch and location updates follow the stored flag, so the flag must be set before
     * this is called. When on, it starts updates with the activity as both arguments; when off, it
     * resets is-notification-sent and stops updates.
     */
    fun applyTrackingState(activity: FragmentActivity){
        val busPref = activity.getSharedPreferences("app.flare.driver", Context.MODE_PRIVATE)
        val buttonState = busPref?.getBoolean("tracking-button-state", false)
        // Tries the trackingSwitch id first and falls back to sTrackMe. If neither exists, only
        // the setChecked step is skipped and the rest still runs.
        val trackingSwitch = activity.findViewById<SwitchButton>(R.id.trackingSwitch) ?: activity.findViewById<SwitchButton>(R.id.sTrackMe)
        trackingSwitch?.setChecked(buttonState!!)

        if(buttonState!!){

            val am = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val taskInfo = am.getRunningTasks(1)
            // The first in the list of RunningTasks is always the foreground task.
            val topActivity = taskInfo[0].topActivity

            if(topActivity.className.equals("app.flare.flare.tracking.MainActivity")){

            }

            LocationTracker.connectClient()
            LocationTracker.startLocationUpdates(activity, activity)

            Appsee.addEvent("tracking_session_turn_on")

        }else{

            val am = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val taskInfo = am.getRunningTasks(1)
            // The first in the list of RunningTasks is always the foreground task.
            val topActivity = taskInfo[0].topActivity
            if(topActivity.className.equals("app.flare.flare.tracking.MainActivity")){

            }

            val editor = busPref.edit()
            editor?.putBoolean("is-notification-sent", false)
            editor?.apply()

            Appsee.addEvent("tracking_session_turn_off")

            LocationTracker.connectClient()
            LocationTracker.stopLocationUpdates(activity)

        }
    }

    /**
     * service defaults to null, as when called from toggleTracking, and the stop listener then
     * skips the service step. This sheet stays cancelable, so closing it by back press or an
     * outside tap runs neither button's listener.
     */
    fun showStopTrackingDialog(activity: FragmentActivity, service: LocationUpdatesService? = null){
        val sheetView = activity.layoutInflater.inflate(R.layout.alert_stop_tracking, null)
        val dialog = BottomSheetDialog(activity)

        dialog.setContentView(sheetView)

        val btnYes = sheetView.findViewById<Button>(R.id.btnYes)
        val btnNo = sheetView.findViewById<Button>(R.id.btnNo)

        btnYes.setOnClickListener(ConfirmStopClickListener(this, activity, dialog, service))
        btnNo.setOnClickListener(KeepTrackingClickListener(dialog, activity))

        dialog.show()
    }

    /**
     * Opens the name and avatar sheet backed by the tracked-user-info preferences, with the field
     * prefilled with the stored name or Flarer. The submit listener writes both values back and
     * then runs submitCallback.
     */
    fun showNameAvatarDialog(activity: FragmentActivity, submitCallback: SubmitCallback){

        val preferences: SharedPreferences = activity.getSharedPreferences("tracked-user-info", Context.MODE_PRIVATE)

        val sheetView = activity.layoutInflater.inflate(R.layout.name_avatar_bottom_sheet, null)
        val dialog = BottomSheetDialog(activity)

        dialog.setContentView(sheetView)

        // Show the sheet fully expanded
        val behavior = BottomSheetBehavior.from(sheetView.parent as View)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED

        // Views
        val btnDone = sheetView.findViewById<Button>(R.id.btnTrackingSubmit)
        val editText = sheetView.findViewById<EditText>(R.id.etTrackingName)

        val rvAvatars = sheetView.findViewById<RecyclerView>(R.id.rvAvatars)
        editText.setText(preferences.getString("tracked-user-name", "Flarer"), TextView.BufferType.EDITABLE)

        val mLayoutManager = GridLayoutManager(activity, 4)
        rvAvatars.layoutManager = mLayoutManager

        val mAdapter = AvatarAdapter(activity, rvAvatars)
        rvAvatars.adapter = mAdapter
        mAdapter.populateAvatars()

        // The listener reads selected-avatar-index from these same preferences and looks it up in
        // mAdapter.avatars.
        btnDone.setOnClickListener(SubmitNameClickListener(preferences, editText, mAdapter, submitCallback, dialog))

        dialog.show()

    }
}
