/*
 * Watches every global layout pass of a CenDialog.Panel and estimates how much of the root view
 * lies outside the visible window frame. More than 100 px is taken as the soft keyboard being up.
 * The last seen state is kept in keyboardShown, which starts false. Only when that state flips
 * does the listener rewrite the content's top margin: negative while the keyboard is shown, so the
 * content rises to the anchor's top, and zero once it hides.
 */
package com.zentero.framework.ui.view;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.zentero.framework.LogUtil;
import com.zentero.framework.util.ScreenUtil;

/**
 * Watches layout passes to detect the soft keyboard and moves the panel content while the keyboard
 * is shown.
 */
class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final CenDialog.Panel panel;
	private boolean keyboardShown;
	/**
	 * Panel passes itself here, so the root view and visible frame measured are the panel's own.
	 */
	private final View view;

	KeyboardLayoutListener(CenDialog.Panel panel, View view) {
		this.panel = panel;
		this.view = view;
	}

	@Override
	public void onGlobalLayout() {
		Rect rect = new Rect();
		int statusHeight = ScreenUtil.getStatusBarHeight(this.panel
				.getContext());
		this.view.getWindowVisibleDisplayFrame(rect);
		// Hidden height is root height minus status bar minus visible frame. For example, 1920 -
		// 60 - 1100 = 760 px.
		int hiddenHeight = this.view.getRootView().getHeight() - statusHeight
				- (rect.bottom - rect.top);

		// A large height difference means the soft keyboard is covering the window
		boolean shown = hiddenHeight > 100;
		// This fires on every layout pass, so it only acts when the keyboard state changes.
		if (shown == this.keyboardShown)
			return;
		// Recorded before the margin change, so if that change throws, nothing is retried until
		// the state flips again.
		this.keyboardShown = shown;
		try {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.panel.content
					.getLayoutParams();
			if (this.keyboardShown) {
				int[] location = new int[2];
				this.panel.content.getLocationInWindow(location);
				// A negative margin lifts the content so its top lines up with the anchor's top.
				// For example, content at y=800 with anchor top 200 gives -600.
				params.topMargin = (-location[1]+ this.panel.anchor.getTop());
			} else {
				params.topMargin = 0;
			}

			this.panel.content.setLayoutParams(params);
		} catch (Exception e) {
			// A failed layout-params lookup or cast is only logged, and the margin stays as it
			// was.
			LogUtil.log("CenDialogView", "not big deal");
		}
	}
}
