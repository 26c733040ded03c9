package com.zentero.framework.ui.view;

/**
 * Runnable that hands LoadState.NOMORE to the layout when it runs.
 */
class RefreshViewLayout$6 implements Runnable {
	final RefreshViewLayout layout;

	RefreshViewLayout$6(RefreshViewLayout paramRefreshViewLayout) {
		this.layout = paramRefreshViewLayout;
	}

	@Override
	public void run() {
		RefreshViewLayout.access$2400(this.layout,
				RefreshViewLayout.LoadState.NOMORE);
	}
}
