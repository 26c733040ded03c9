/*
 * Attached to the refresh label by the RefreshViewLayout constructor. Tapping the label starts a
 * refresh, and setRefreshState then calls the public listener's onTrigger.
 */
package com.zentero.framework.ui.view;

import android.view.View;

import com.zentero.framework.ui.ClickListener;

class RefreshClickListener extends ClickListener {
	final RefreshViewLayout layout;

	RefreshClickListener(RefreshViewLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClicked(View view) {
		// A click starts a refresh with no readiness or state check, unlike the trigger listener.
		this.layout.setRefreshState(RefreshViewLayout.RefreshState.REFRESHING);
	}
}
