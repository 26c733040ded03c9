/*
 * Posted by finishLoad after a successful load with nothing more, so the load label switches to
 * its no-more text on the layout's handler thread.
 */
package com.zentero.framework.ui.view;

/**
 * Runnable that hands LoadState.NOMORE to the layout's second load method.
 */
class LoadNoMoreRunnable implements Runnable {
	final RefreshViewLayout layout;

	LoadNoMoreRunnable(RefreshViewLayout layout) {
		this.layout = layout;
	}

	@Override
	public void run() {
		RefreshViewLayout.showLoadState(this.layout,
				RefreshViewLayout.LoadState.NOMORE);
	}
}
