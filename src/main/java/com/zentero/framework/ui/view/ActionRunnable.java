/*
 * Calls the dialog's callback field at run time rather than at posting time, so the latest
 * listener set is the one that executes.
 */
package com.zentero.framework.ui.view;

/**
 * Runnable that runs the dialog's callback without checking the activity.
 */
class ActionRunnable implements Runnable {
	final ActionDialog dialog;

	ActionRunnable(ActionDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		this.dialog.callback.execute();
	}
}
