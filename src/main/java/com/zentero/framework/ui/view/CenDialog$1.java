package com.zentero.framework.ui.view;

class CenDialog$1 implements Runnable {
	final CenDialog dialog;

	CenDialog$1(CenDialog paramCenDialog) {
		this.dialog = paramCenDialog;
	}

	@Override
	public void run() {
		// Skips the callback when the owning activity is already finishing.
		if (!this.dialog.activity.isFinishing())
			this.dialog.callback.execute();
	}
}
