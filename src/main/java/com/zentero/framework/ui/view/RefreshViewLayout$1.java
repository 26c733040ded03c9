package com.zentero.framework.ui.view;

class RefreshViewLayout$1 implements RefreshViewLayout.Listener {
	final RefreshViewLayout layout;

	RefreshViewLayout$1(RefreshViewLayout paramRefreshViewLayout) {
		this.layout = paramRefreshViewLayout;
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
