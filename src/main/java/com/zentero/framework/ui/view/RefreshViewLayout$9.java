package com.zentero.framework.ui.view;

/**
 * Runnable that hands LoadState.NOMORE to the layout's second load method.
 */
class RefreshViewLayout$9 implements Runnable {
	final RefreshViewLayout layout;

	RefreshViewLayout$9(RefreshViewLayout paramRefreshViewLayout) {
		this.layout = paramRefreshViewLayout;
	}

	@Override
	public void run() {
		RefreshViewLayout.access$2800(this.layout,
				RefreshViewLayout.LoadState.NOMORE);
	}
}
