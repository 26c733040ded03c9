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
class CenDialog$Panel$1 implements ViewTreeObserver.OnGlobalLayoutListener {
	final CenDialog.Panel panel;
	private boolean keyboardShown;
	private final View view;

	CenDialog$Panel$1(CenDialog.Panel paramPanel, View paramView) {
		this.panel = paramPanel;
		this.view = paramView;
	}

	@Override
	public void onGlobalLayout() {
		Rect localRect = new Rect();
		int statusHeight = ScreenUtil.getStatusBarHeight(this.panel
				.getContext());
		this.view.getWindowVisibleDisplayFrame(localRect);
		// Hidden height is root height minus status bar minus visible frame. For example, 1920 -
		// 60 - 1100 = 760 px.
		int viewHeight = this.view.getRootView().getHeight() - statusHeight
				- (localRect.bottom - localRect.top);

		// A large height difference means the soft keyboard is covering the window
		boolean bool = viewHeight > 100;
		// This fires on every layout pass, so it only acts when the keyboard state changes.
		if (bool == this.keyboardShown)
			return;
		this.keyboardShown = bool;
		try {
			LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams) this.panel.content
					.getLayoutParams();
			if (this.keyboardShown) {
				int[] location = new int[2];
				this.panel.content.getLocationInWindow(location);
				// A negative margin lifts the content so its top lines up with the anchor's top.
				// For example, content at y=800 with anchor top 200 gives -600.
				localLayoutParams.topMargin = (-location[1]+ this.panel.anchor.getTop());
			} else {
				localLayoutParams.topMargin = 0;
			}

			this.panel.content.setLayoutParams(localLayoutParams);
		} catch (Exception localException) {
			// A failed layout-params lookup or cast is only logged, and the margin stays as it
			// was.
			LogUtil.log("CenDialogView", "not big deal");
		}
	}
}
