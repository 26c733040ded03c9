/*
 * Routes View clicks to the abstract onClicked, so subclasses write that one method.
 */
package com.zentero.framework.ui;

import android.view.View;

/**
 * Click listener whose subclasses write onClicked(View).
 */
public abstract class ClickListener implements View.OnClickListener {
	@Override
	public void onClick(View view) {
		onClicked(view);
	}

	public abstract void onClicked(View view);
}
