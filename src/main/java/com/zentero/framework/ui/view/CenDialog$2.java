package com.zentero.framework.ui.view;

/**
 * Callback whose only action is to dismiss the dialog.
 */
class CenDialog$2 implements CenDialog.Callback {
	final CenDialog dialog;

	CenDialog$2(CenDialog paramCenDialog) {
		this.dialog = paramCenDialog;
	}

	@Override
	public void execute() {
		this.dialog.dismiss();
	}
}
