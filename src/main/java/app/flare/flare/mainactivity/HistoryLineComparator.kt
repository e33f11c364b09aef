/*
 * Orders HistoryLine objects by their lineKey for sorting.
 */
package app.flare.flare.mainactivity

import app.flare.flare.data.models.HistoryLine

//compare objects for sorting
class HistoryLineComparator<T> : Comparator<T> {
    /**
     * Both arguments are cast to HistoryLine, so any other type throws ClassCastException.
     */
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as HistoryLine).lineKey, (o2 as HistoryLine).lineKey)
    }
}
