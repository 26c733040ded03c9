/*
 * Default CenDialog callback, installed by its constructor and kept until setCallback replaces it.
 */
package com.zentero.framework.ui.view;

/**
 * Callback whose only action is to dismiss the dialog.
 */
class DismissCallback implements CenDialog.Callback {
	final CenDialog dialog;

	DismissCallback(CenDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void execute() {
		this.dialog.dismiss();
	}
}
