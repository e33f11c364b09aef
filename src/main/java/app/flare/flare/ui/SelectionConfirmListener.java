/*
 * Dialog confirm handler that saves a MultiSelectionSpinner's current selections and reports them
 * to its listener.
 */
package app.flare.flare.ui;

import android.content.DialogInterface;

class SelectionConfirmListener implements DialogInterface.OnClickListener {
    final MultiSelectionSpinner spinner;

    SelectionConfirmListener(MultiSelectionSpinner spinner) {
        this.spinner = spinner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // The snapshot is saved before the listener is notified, and it is what cancel later
        // restores; tempSelections must be at least as long as selections.
        System.arraycopy(spinner.selections, 0, spinner.tempSelections, 0, spinner.selections.length);
        spinner.listener.onIndicesSelected(spinner.getSelectedIndices());
        spinner.listener.onStringsSelected(spinner.getSelectedStrings());
    }
}
