/*
 * Calls toggle on a SwitchButton only when it is not checked; if it is already checked, running
 * this does nothing.
 */
package app.flare.flare.ui;

class ToggleRunnable implements Runnable {
    final SwitchButton button;

    ToggleRunnable(SwitchButton button) {
        this.button = button;
    }

    @Override
    public void run() {
        if (!button.isChecked()) {
            button.toggle();
        }
    }
}
