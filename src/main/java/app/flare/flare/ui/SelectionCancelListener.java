/*
 * Dialog cancel handler that rolls a MultiSelectionSpinner back to its last confirmed selections.
 */
package app.flare.flare.ui;

import android.content.DialogInterface;

class SelectionCancelListener implements DialogInterface.OnClickListener {
    final MultiSelectionSpinner spinner;

    SelectionCancelListener(MultiSelectionSpinner spinner) {
        this.spinner = spinner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        spinner.selectedStrings.clear();
        spinner.selectedStrings.add(spinner.defaultItem);
        // tempSelections is the snapshot saved on confirm, so copying it back discards toggles
        // made in the open dialog.
        System.arraycopy(spinner.tempSelections, 0, spinner.selections, 0, spinner.tempSelections.length);
    }
}
