package app.flare.flare.mainactivity

import app.flare.flare.data.models.HistoryPlace

//compare the history places for sorting
class HistoryPlaceComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        // Orders by placeKey; any argument that isn't a HistoryPlace throws ClassCastException.
        return compareValues((o1 as HistoryPlace).placeKey, (o2 as HistoryPlace).placeKey)
    }
}
