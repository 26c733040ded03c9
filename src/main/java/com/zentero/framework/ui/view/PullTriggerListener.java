/*
 * The layout's internal trigger, called by dispatchTouchEvent when a finger lifts more than the
 * trigger distance below where it went down. It starts a refresh through setRefreshState, which
 * then tells the public listener.
 */
package com.zentero.framework.ui.view;

class PullTriggerListener implements RefreshViewLayout.Listener {
	final RefreshViewLayout layout;

	PullTriggerListener(RefreshViewLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onTrigger() {
		// Ignores the trigger unless the layout is ready and idle in DONE, so this listener never
		// starts a refresh while another is running.
		if ((!this.layout.isReady())
				|| (this.layout.refreshState != RefreshViewLayout.RefreshState.DONE))
			return;
		this.layout.setRefreshState(RefreshViewLayout.RefreshState.REFRESHING);
	}
}
