package com.zentero.framework.ui.view;

import android.view.View;

import com.zentero.framework.ui.ClickListener;

class RefreshViewLayout$3 extends ClickListener {
	final RefreshViewLayout layout;

	RefreshViewLayout$3(RefreshViewLayout paramRefreshViewLayout) {
		this.layout = paramRefreshViewLayout;
	}

	@Override
	public void onClicked(View paramView) {
		// A click starts a refresh with no readiness or state check, unlike the trigger listener.
		this.layout.setRefreshState(RefreshViewLayout.RefreshState.REFRESHING);
	}
}
