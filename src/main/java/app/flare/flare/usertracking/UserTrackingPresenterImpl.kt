package app.flare.flare.usertracking

import app.flare.flare.callbacks.TrackingRepository
import app.flare.flare.data.models.Bus
import app.flare.flare.data.models.LineCollection
import app.flare.flare.utils.BusProjector

import timber.log.Timber

/**
 * Keeps local copies of lines and buses fed by the database listeners, and pushes changes to the
 * view.
 */
class UserTrackingPresenterImpl(mDataRepository: TrackingRepository, mMainView: UserTrackingView) : UserTrackingPresenter {

    private val linesByName = HashMap<String, LineCollection>()
    private val busesByLine = HashMap<String, Bus>()
    internal var buses = mutableListOf<Bus>()
    private var selectedLine: LineCollection? = null
    private var projector: BusProjector? = null
    private var selectedLines = ArrayList<LineCollection>()
    private val lines = ArrayList<LineCollection>()

    internal val view: UserTrackingView

    private val dataRepository: TrackingRepository

    init {
        view = mMainView
        dataRepository = mDataRepository
    }

    companion object {
        /***
         * global tracking flag.
         * if this variable is true then tracker will keep track of the map otherwise it will stop
         * map-tracking
         */
        var isTracking = false
    }

    override fun setUp() {
        // Views are set up before any subscription, so early listener callbacks reach initialised
        // views.
        view.initViews()
        subscribeLines() // subscribe to database and listen for lines updates
        subscribeBuses() // subscribe to database and listen for bus location updates
        dataRepository.fetchDriverData(DriverDataListener(this))
    }

    override fun start() = setUp()

    /**
     * These getters hand out the live collections, not copies. The listeners mutate them directly.
     */
    fun getBusesByLine(): HashMap<String, Bus> {
        return busesByLine
    }

    fun getLines(): ArrayList<LineCollection> {
        return lines
    }

    fun getLinesByName(): HashMap<String, LineCollection> {
        return linesByName
    }

    fun getSelectedLines(): ArrayList<LineCollection> {
        return selectedLines
    }

    /***
     * Subscribes for buses to database. listens for insertion -> removal -> update (or re-send)
     * these changes are used in updating and removing the buses in the view.
     */
    open fun subscribeBuses() {
        dataRepository.trackLiveBuses(LiveBusesListener(this))
    }

    /***
     * Subscribes for the lines in the database
     * - add an event listener on the node change
     * on successfully receiving data, it's parsed & pushed to the view using the showLine
     * function
     */
    open fun subscribeLines() {
        dataRepository.trackLiveLines(LiveLinesListener(this))
    }

    override fun lineAt(index: Int): LineCollection {
        // Throws IndexOutOfBoundsException for an index outside lines. Otherwise it records the
        // line as selected.
        selectedLine = lines[index]
        return selectedLine!!
    }

    override fun selectLine(line: LineCollection) {


        // The selection is always replaced by a single-line list. The previous list object is left
        // unchanged.
        val selectedLines = ArrayList<LineCollection>()
        selectedLines.add(line)

        this.selectedLines = selectedLines

        this.drawRoute(selectedLines)
    }

    internal fun drawRoute(selectedLines: ArrayList<LineCollection>) {
        if (isTracking) {

            // busesByLine holds one bus per line key, so each live line adds at most one bus.
            val buses = ArrayList<Bus>()
            for (line in selectedLines) {
                for (liveLine in line.liveLines) {
                    if (busesByLine.containsKey(liveLine.lineId)) {
                        buses.add(busesByLine.getValue(liveLine.lineId))
                    }
                }
            }
            // Any running projection is stopped first, so only one projector feeds the view at a
            // time.
            projector?.stopProjection()

            projector = BusProjector()
            projector?.projectBuses(buses) {
                busLocation, item, duration, error ->

                error?.let { Timber.w(it) }
                busLocation?.let {
                    // isTracking is checked again because tracking can be switched off while a
                    // projection is still running.
                    if (isTracking) {
                        view.showBusLocation(it)
                        view.updateBus(it.first)
                    }
                }
            }
        } else projector?.stopProjection()
    }

    override fun onLinesRequested() {
        // Nothing is shown until at least one line has arrived from the database.
        if (lines.isNotEmpty()) view.showLines(lines)
        else Timber.d("lines is not ready")
    }

}
