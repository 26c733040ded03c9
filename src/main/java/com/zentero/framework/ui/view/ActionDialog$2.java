package com.zentero.framework.ui.view;

/**
 * Listener whose only action is to dismiss the dialog.
 */
class ActionDialog$2 implements ActionDialog.Listener {
	final ActionDialog dialog;

	ActionDialog$2(ActionDialog paramActionDialog) {
		this.dialog = paramActionDialog;
	}

	@Override
	public void execute() {
		this.dialog.dismiss();
	}
}
