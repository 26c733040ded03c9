/*
 * Shows an anchor view stacked above a content view in a dialog. Each show() posts a
 * DelayedCallbackRunnable after the given delay. That runnable runs the current Callback, which by
 * default dismisses the dialog, unless the activity is finishing. Panel hooks a
 * KeyboardLayoutListener onto its own layout passes to shift the content while the keyboard is up.
 */
package com.zentero.framework.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Dialog showing a Panel that runs its callback a given delay after it is shown. Until another
 * callback is set, the callback closes the dialog.
 */
public class CenDialog extends Dialog {
	/**
	 * Kept so the delayed runnable can ask whether this activity is finishing before it runs the
	 * callback.
	 */
	Activity activity;
	Callback callback;
	private long delay;
	private Handler handler = new Handler();

	public CenDialog(Activity activity, View anchor, View content, long delay) {
		super(activity);
		this.activity = activity;
		this.delay = delay;
		this.callback = new DismissCallback(this);
		setContentView(new Panel(activity, anchor, content));
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	public void show() {
		super.show();
		// Each show() queues its own delayed run and none is removed here, so showing twice leads
		// to two callback runs.
		this.handler.postDelayed(new DelayedCallbackRunnable(this), this.delay);
	}

	public interface Callback {
		void execute();
	}

	/**
	 * Vertical layout of the anchor above the content; the content is lifted to the anchor's top
	 * while the soft keyboard is shown.
	 */
	public static class Panel extends LinearLayout {
		View anchor;
		View content;

		public Panel(Context context, View anchor, View content) {
			super(context);
			setOrientation(VERTICAL);
			this.anchor = anchor;
			this.content = content;
			addView(anchor);
			addView(content);
			getViewTreeObserver().addOnGlobalLayoutListener(
					new KeyboardLayoutListener(this, this));
		}
	}
}
