/*
 * Posted by finishRefresh after a failed refresh or one with more to load. endRefresh resets the
 * refresh state to DONE and shows the load-more text.
 */
package com.zentero.framework.ui.view;

/**
 * Runnable that hands LoadState.DONE to the layout when it runs.
 */
class RefreshDoneRunnable implements Runnable {
	final RefreshViewLayout layout;

	RefreshDoneRunnable(RefreshViewLayout layout) {
		this.layout = layout;
	}

	@Override
	public void run() {
		RefreshViewLayout.endRefresh(this.layout,
				RefreshViewLayout.LoadState.DONE);
	}
}
