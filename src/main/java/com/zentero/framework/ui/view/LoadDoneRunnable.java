/*
 * Posted by finishLoad so the load label changes on the layout's handler thread, while the refresh
 * state stays as it is.
 */
package com.zentero.framework.ui.view;

/**
 * Runnable that hands LoadState.DONE to the layout's second load method.
 */
class LoadDoneRunnable implements Runnable {
	final RefreshViewLayout layout;

	LoadDoneRunnable(RefreshViewLayout layout) {
		this.layout = layout;
	}

	@Override
	public void run() {
		RefreshViewLayout.showLoadState(this.layout,
				RefreshViewLayout.LoadState.DONE);
	}
}
