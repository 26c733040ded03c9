package com.zentero.framework.ui.view;

/**
 * Runnable that hands LoadState.DONE to the layout when it runs.
 */
class RefreshViewLayout$5 implements Runnable {
	final RefreshViewLayout layout;

	RefreshViewLayout$5(RefreshViewLayout paramRefreshViewLayout) {
		this.layout = paramRefreshViewLayout;
	}

	@Override
	public void run() {
		RefreshViewLayout.access$2400(this.layout,
				RefreshViewLayout.LoadState.DONE);
	}
}
