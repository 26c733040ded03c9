package com.zentero.framework.ui.view;

/**
 * Runnable that runs the dialog's callback without checking the activity.
 */
class ActionDialog$1 implements Runnable {
	final ActionDialog dialog;

	ActionDialog$1(ActionDialog paramActionDialog) {
		this.dialog = paramActionDialog;
	}

	@Override
	public void run() {
		this.dialog.callback.execute();
	}
}
