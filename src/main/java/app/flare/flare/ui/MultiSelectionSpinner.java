/*
 * Holds one selection flag per spinner entry and turns the flags into either the ticked positions
 * or their adapter labels. getSelectedStrings builds on getSelectedIndices, so both read only
 * selections.
 */
package app.flare.flare.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner whose entries can be ticked several at a time; selections holds the ticks,
 * tempSelections the last confirmed ones.
 */
public class MultiSelectionSpinner extends AppCompatSpinner {

    public interface OnMultipleItemsSelectedListener {
        void onIndicesSelected(List<Integer> indices);

        void onStringsSelected(List<String> strings);
    }

    String defaultItem = "";
    final List<String> selectedStrings = new ArrayList<>();
    boolean[] selections = new boolean[0];
    boolean[] tempSelections = new boolean[0];
    OnMultipleItemsSelectedListener listener;

    public MultiSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scans selections in order, so indices come out ascending. For example, flags true, false,
     * true give [0, 2], and an empty array gives an empty list.
     */
    public List<Integer> getSelectedIndices() {
        List<Integer> indices = new ArrayList<>();
        for (int i = 0; i < selections.length; i++) {
            if (selections[i]) {
                indices.add(i);
            }
        }
        return indices;
    }

    public List<String> getSelectedStrings() {
        // The same list object is cleared and refilled on each call, so a list returned earlier
        // changes too.
        selectedStrings.clear();
        for (int i : getSelectedIndices()) {
            // String.valueOf turns a null adapter item into the text "null".
            selectedStrings.add(String.valueOf(getAdapter().getItem(i)));
        }
        return selectedStrings;
    }
}
