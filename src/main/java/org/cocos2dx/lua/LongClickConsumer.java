/*
 * Swallows long clicks: returning true marks them as handled, so the view's default long-press
 * action never runs.
 */
package org.cocos2dx.lua;

import android.view.View;

class LongClickConsumer implements View.OnLongClickListener
{
	final AppActivity activity;
	LongClickConsumer(AppActivity _act)
	{
		activity = _act;
	}
	 
	public boolean onLongClick(View arg0)
	{
		return true;
	}
}
