/*
 * Posted by finishRefresh after a successful refresh with nothing more. endRefresh resets the
 * refresh state to DONE and shows the no-more text.
 */
package com.zentero.framework.ui.view;

/**
 * Runnable that hands LoadState.NOMORE to the layout when it runs.
 */
class RefreshNoMoreRunnable implements Runnable {
	final RefreshViewLayout layout;

	RefreshNoMoreRunnable(RefreshViewLayout layout) {
		this.layout = layout;
	}

	@Override
	public void run() {
		RefreshViewLayout.endRefresh(this.layout,
				RefreshViewLayout.LoadState.NOMORE);
	}
}
