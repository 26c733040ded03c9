/*
 * Shows a dialog whose action() posts an ActionRunnable to a handler; the runnable then calls
 * whichever Listener is current, which by default is a DismissListener that closes the dialog.
 */
package com.zentero.framework.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

/**
 * Dialog whose action runs its callback. Until another callback is set, the callback closes the
 * dialog.
 */
public class ActionDialog extends Dialog {
	Listener callback;
	private Handler handler = new Handler();

	public ActionDialog(Context context) {
		super(context);
		this.callback = new DismissListener(this);
	}

	public void setCallback(Listener callback) {
		this.callback = callback;
	}

	public void action() {
		// The callback field is read only when the runnable runs, so a setCallback made after
		// action() still takes effect.
		this.handler.post(new ActionRunnable(this));
	}

	public interface Listener {
		void execute();
	}
}
