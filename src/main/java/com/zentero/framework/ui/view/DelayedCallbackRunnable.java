/*
 * Runs the dialog's current callback once the delay that CenDialog.show() posted has passed.
 */
package com.zentero.framework.ui.view;

class DelayedCallbackRunnable implements Runnable {
	final CenDialog dialog;

	DelayedCallbackRunnable(CenDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		// Skips the callback when the owning activity is already finishing.
		if (!this.dialog.activity.isFinishing())
			this.dialog.callback.execute();
	}
}
