/*
 * Default ActionDialog listener, installed by its constructor and kept until setCallback replaces
 * it.
 */
package com.zentero.framework.ui.view;

/**
 * Listener whose only action is to dismiss the dialog.
 */
class DismissListener implements ActionDialog.Listener {
	final ActionDialog dialog;

	DismissListener(ActionDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void execute() {
		this.dialog.dismiss();
	}
}
