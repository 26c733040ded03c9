package com.zentero.framework.ui.view;

/**
 * Runnable that hands LoadState.DONE to the layout's second load method.
 */
class RefreshViewLayout$8 implements Runnable {
	final RefreshViewLayout layout;

	RefreshViewLayout$8(RefreshViewLayout paramRefreshViewLayout) {
		this.layout = paramRefreshViewLayout;
	}

	@Override
	public void run() {
		RefreshViewLayout.access$2800(this.layout,
				RefreshViewLayout.LoadState.DONE);
	}
}
