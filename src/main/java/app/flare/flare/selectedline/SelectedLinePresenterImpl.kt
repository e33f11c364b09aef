/*
 * Drives the selected-line screen: it asks the repository for ETA data once a minute, sends stops,
 * the user point and counters to the view, and keeps one BusProjector per bus marker id to move
 * buses between polls. Each poll replaces the bus list and runs updateBuses, which starts
 * projectors for new marker ids and passes fresh data to existing ones. showPage picks the bus at
 * a list position, and only that bus's projection results reach the view. clearMarkers and
 * stopTimers cancel polling and every projector and reset first-load handling, so the next
 * showTrackedLine or showLiveLine starts from scratch.
 */
package app.flare.flare.selectedline

import app.flare.flare.callbacks.FlareCallbacks
import app.flare.flare.callbacks.TrackingRepository
import app.flare.flare.data.models.Bus
import app.flare.flare.data.models.ETAResponse
import app.flare.flare.data.models.LiveLine
import app.flare.flare.utils.BusProjector
import com.appsee.Appsee
import timber.log.Timber
import java.util.Timer
import java.util.TimerTask

class SelectedLinePresenterImpl (
    private val mDataRepository: TrackingRepository,
    private val mMainView: SelectedLineView
) : SelectedLinePresenter {

    /**
     * Replaced with a new Timer on every showTrackedLine or showLiveLine call, since a cancelled
     * Timer cannot schedule again.
     */
    private var timer = Timer()
    /**
     * Set true only inside the task's run, so it stays false until the first tick has started.
     */
    private var timerRunning = false

    companion object {
        /**
         * Held in the companion, so every presenter instance shares it and clearMarkers leaves it
         * alone; it holds the latest projected bus for the selected marker.
         */
        private var lastBus : Bus? = null
        fun setLastBus(bus : Bus?) { lastBus = bus }
    }

    /**
     * Latest ETA response; reading it before the first onEtaReceived throws
     * UninitializedPropertyAccessException, which affects showNoGpsLabel, updateBuses and
     * showPage.
     */
    lateinit var etaResponseVar: ETAResponse

    /**
     * True until the first non-empty bus list has been shown; clearMarkers sets it back to true.
     */
    private var firstLoad = true
    private var buses: MutableList<Bus> = ArrayList()

    /**
     * Keyed by marker id, with one projector per bus, created in updateBuses and restarted in
     * showPage.
     */
    private val projectionMap = HashMap<String, BusProjector>()

    private var needsReset = true

    init { mMainView.setPresenter(this) }

    /**
     * Only projection results whose bus marker id matches this one are drawn.
     */
    private var selectedBus : Bus? = null


    override fun clearMarkers() {
        if (timerRunning) {
            timer.cancel()
            timerRunning = false
        }

        // Each projector is stopped before the map is cleared, because after the clear no
        // reference to it is left here to stop it later.
        for (proj in projectionMap.values) {
            proj.stopProjection()
        }
        projectionMap.clear()
        firstLoad = true
        needsReset = true
    }

    override fun showNoGpsLabel() {
        // Text and viewer count come from the first bus of the latest response, so this needs a
        // response with at least one bus.
        val label = etaResponseVar.buses[0].leftStationText
        mMainView.showEtaText(label, etaResponseVar.buses[0].viewers.size)
    }

    override fun resetMap() {
        clearMarkers()

    }

    override fun stopTimers() {
        clearMarkers()
        buses.clear()
    }

    fun updateBuses() {

        // Enable refresh button and tracking again
        mMainView.setButtonEnabled(true)
        mMainView.setTrackingEnabled(true)

        // Index the known buses by marker id
        val busMap = HashMap<String, Bus>()
        for (bus in buses) {
            // Every known bus needs a non-null markerId; a null id throws here.
            busMap[bus.markerId!!] = bus
        }

        // Example: known [A(old), B] and response [A(new), C] give [A(new), B, C], with new ids
        // appended and matching ids overwritten in place. When called from the ETA callbacks,
        // buses already equals the response list, so the merge leaves it unchanged.
        for (bus in etaResponseVar.buses) {
            if (!busMap.containsKey(bus.markerId)) {
                // Add the bus to the list
                buses.add(bus)
                busMap[bus.markerId!!] = bus
            }

            // Update the status of the bus
            if (busMap.containsKey(bus.markerId!!)) {
                busMap[bus.markerId!!] = bus
                for (b in buses) {
                    if (b.markerId == bus.markerId) {
                        // Update the previous bus
                        val index = buses.indexOf(b)
                        buses[index] = bus
                    }
                }
            }

        }


        // If any buses exist
        if (buses.isNotEmpty()) {
            // Hide loading text
            mMainView.setLoading(false)
            // If first buses are being loaded, change ui to reflect this
            if (firstLoad) {
                // Runs once per load cycle, before the first showBuses; the callbacks read
                // firstLoad before calling updateBuses so they can run their own first-load step.
                mMainView.showEmptyState()
                firstLoad = false
            }
            mMainView.showBuses(buses)

            for (bus in buses) {
                // For a known marker id the running projector just receives the fresh bus and is
                // not restarted.
                if (projectionMap.containsKey(bus.markerId)) {
                    projectionMap[bus.markerId]?.setCurrentBus(bus)
                } else {
                    val projector = BusProjector()

                    // The callback reads selectedBus and etaResponseVar when each result arrives,
                    // so it uses the current selection and the newest user point rather than the
                    // ones present at start.
                    projector.startBusProjection(bus, etaResponseVar.userPoint) { result, polyLine, percentage, error ->
                        if (result != null) {

                            // Only display if currently selected line
                            if (selectedBus?.markerId == result.first.markerId) {
                                setLastBus(result.first)
                                mMainView.showBusLocation(result)
                                if (result.first.isRealTime) {
                                    // Hide fab
                                    mMainView.setFabVisible(false)
                                } else {
                                    // Show fab
                                    mMainView.setFabVisible(true)
                                }

                                mMainView.showBusToUser(result.first, etaResponseVar.userPoint)

                                if (polyLine != null) mMainView.updateRoute(polyLine)
                            }
                            // This does not depend on the selection: any projected bus with case
                            // "A" and a percentage below 200 triggers a view refresh, so 150
                            // refreshes and 200 does not.
                            if (result.first.case == "A") if (percentage != null && percentage < 200) {
                                mMainView.refresh()
                            }
                        }
                        if (error != null) Timber.e(error)
                    }

                    // Add the projection to hashmap and map metadata
                    projectionMap[bus.markerId!!] = projector

                }
            }
        }
        // The alert is shown even when the response has no buses.
        if (etaResponseVar.alertMessage != null) {
            mMainView.showError(etaResponseVar.alertMessage!!)
        }
    }

    override fun subscribeToLine(lineKey: String) {
        val auth = mDataRepository.mAuth
        // Needs a signed-in user; currentUser!! throws when there is none.
        val user = auth.currentUser!!
        val uid = user.uid
        mDataRepository.setUserLine(uid, lineKey)
    }

    override fun unsubscribeFromLine(lineKey: String) {
        mDataRepository.unsubscribeFromLine(lineKey)
    }

    override fun registerPhone(phoneNumber: String, lineKey:String) {
        mDataRepository.registerPhone(phoneNumber, lineKey)
    }

    /**
     * No start-up work here; polling begins only with showTrackedLine or showLiveLine.
     */
    override fun start() {
    }

    override fun showTrackedLine(lineId: String, lineName: String, deviceLang: String) {
        mMainView.setLoading(true)

        // Cancels the previous polling loop only if its task has already run once; purge removes
        // its cancelled tasks from the queue.
        if (timerRunning) {
            timer.cancel()
            timer.purge()
            timerRunning = false
        }

        // With delay 0 and period (1000*60)*1 = 60000 ms, the first request goes out at once and
        // then one each minute until cancelled.
        timer = Timer()
        // Poll for ETA updates every minute
        timer.schedule(object : TimerTask() {
            override fun run() {
                timerRunning = true

                mDataRepository.requestEta(lineId, lineName,
                    object: FlareCallbacks.OnETA
                    {
                        override fun onEtaReceived(etaResponse: ETAResponse, body: String) {
                            // Stored before updateBuses, which reads the buses, user point and
                            // alert message from it.
                            this@SelectedLinePresenterImpl.etaResponseVar = etaResponse

                            mMainView.showStops(etaResponse.busStops)
                            mMainView.showUserPoint(etaResponse.userPoint)

                            mMainView.setRefreshing(false)

                            if (etaResponse.showNotificationButton) {
                                mMainView.setNotifyMeVisible(true)
                            }else {
                                mMainView.setNotifyMeVisible(false)
                            }


                            if (!etaResponse.launched) {
                                mMainView.setNotLaunchedVisible(true)
                            } else {
                                mMainView.setNotLaunchedVisible(false)
                            }

                            // A fresh copy of the response list replaces the old one, so buses
                            // missing from this response drop out of the list while their
                            // projectors stay in projectionMap.
                            this@SelectedLinePresenterImpl.buses = etaResponse.buses.toMutableList()
                            // updateBuses clears firstLoad, so it is read before.
                            val wasFirstLoad = firstLoad
                            this@SelectedLinePresenterImpl.updateBuses()

                            // Counters come from the first bus only: 3 viewers and 2 trackers on
                            // buses[0] give setProgress(3, 2).
                            if (wasFirstLoad && etaResponse.buses.isNotEmpty()) {
                                val peopleViewing = etaResponse.buses[0].viewers.size
                                val peopleTracking = etaResponse.buses[0].trackers

                                mMainView.setProgress(peopleViewing, peopleTracking.size)
                                mMainView.showTrackers(peopleTracking)

                                firstLoad = false
                            }

                        }
                    }, deviceLang)
            }
        }, 0, (((1000 * 60)*1).toLong()))
    }

    /**
     * Uses the same one-minute polling loop as showTrackedLine, but calls requestLiveEta with the
     * LiveLine and never changes the not-launched label.
     */
    override fun showLiveLine(
        liveLine: LiveLine,
        deviceLang: String
    ) {
        mMainView.setLoading(true)

        if (timerRunning) {
            timer.cancel()
            timer.purge()
            timerRunning = false
        }

        timer = Timer()
        // Poll for ETA updates every minute
        timer.schedule(object : TimerTask() {
            override fun run() {
                timerRunning = true

                mDataRepository.requestLiveEta(liveLine,
                    object: FlareCallbacks.OnETA
                    {
                        override fun onEtaReceived(etaResponse: ETAResponse, body: String) {
                            this@SelectedLinePresenterImpl.etaResponseVar = etaResponse

                            mMainView.showStops(etaResponse.busStops)
                            mMainView.showUserPoint(etaResponse.userPoint)

                            mMainView.setRefreshing(false)

                            if (etaResponse.showNotificationButton) {
                                mMainView.setNotifyMeVisible(true)
                            } else {
                                mMainView.setNotifyMeVisible(false)
                            }

                            this@SelectedLinePresenterImpl.buses = etaResponse.buses.toMutableList()
                            // updateBuses clears firstLoad, so it is read before.
                            val wasFirstLoad = firstLoad
                            this@SelectedLinePresenterImpl.updateBuses()

                            if (wasFirstLoad && etaResponse.buses.isNotEmpty()) {
                                val peopleViewing = etaResponse.buses[0].viewers.size
                                val peopleTracking = etaResponse.buses[0].trackers

                                mMainView.setProgress(peopleViewing, peopleTracking.size)
                                mMainView.showTrackers(peopleTracking)

                                firstLoad = false
                            }

                        }
                    }, deviceLang)
            }
        }, 0, (((1000 * 60)*1).toLong()))
    }

    /**
     * If pos is outside the bus list, the selection is kept and only clearMap runs.
     */
    override fun showPage(pos: Int) {
        // The map is cleared first, so the drawing below starts from an empty map, even when pos
        // is out of range.
        mMainView.clearMap()



        // pos must be zero or more, because this test only bounds it from above.
        if (pos < buses.size) {
            selectedBus = buses[pos]

            Appsee.addEvent("Case ${selectedBus?.case}")

            if (selectedBus!!.polylines.isNotEmpty()) {
                for (polyline in selectedBus!!.polylines) {
                    // Every route polyline except the busToClosestPoint one is drawn.
                    if (polyline.type != "busToClosestPoint") {
                        mMainView.drawPolyline(polyline)
                    }
                }
            }


            val projector = projectionMap[selectedBus!!.markerId]
            // The selected bus's projector is stopped and restarted with a callback that also
            // updates the viewer and tracker counters; a marker id with no projector gets no
            // projection here.
            projector?.stopProjection()
            if (projector != null) {
                projector.startBusProjection(selectedBus!!, etaResponseVar.userPoint) { result, polyLine, percentage, error ->


                    if (result != null) {

                        // Only display if currently selected line
                        if (selectedBus?.markerId == result.first.markerId) {
                            setLastBus(result.first)
                            mMainView.showBusLocation(result)
                            if (result.first.isRealTime) {
                                // Hide fab
                                mMainView.setFabVisible(false)
                            } else {
                                // Show fab
                                mMainView.setFabVisible(true)
                            }

                            mMainView.showBusToUser(result.first, etaResponseVar.userPoint)

                            if (polyLine != null) mMainView.updateRoute(polyLine)
                        }
                        if (result.first.case == "A") if (percentage != null && percentage < 200) {
                            mMainView.refresh()
                        }
                    }
                    if (error != null) Timber.e(error)


                    // Runs on every callback, with or without a result; selectedBus must have
                    // non-null viewers and trackers, or the !! throws.
                    val peopleViewing = selectedBus?.viewers?.size
                    val peopleTracking = selectedBus?.trackers

                    mMainView.setProgress(peopleViewing!!, peopleTracking!!.size)
                    mMainView.showTrackers(peopleTracking)



                }
            }

            // The selected bus's markerId, bounds and instructions must all be non-null, or the !!
            // calls below throw.
            mMainView.highlightRoute(selectedBus!!.markerId!!)

            if (selectedBus!!.stops.isNotEmpty()) {

                for (stop in selectedBus!!.stops) {
                    mMainView.showStop(stop)
                }
            }

            mMainView.showLocations(selectedBus!!.bounds!!)

            // Instructions with empty text are not shown.
            if (selectedBus!!.instructions!!.text != "") {
                mMainView.showInstructions(selectedBus!!.instructions!!)
            }


        }
    }

    override fun clearSelection() {

    }

    override fun hideOverlay() {

    }


}
