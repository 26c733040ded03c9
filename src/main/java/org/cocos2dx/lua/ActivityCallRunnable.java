/*
 * Runnable that hides the activity's splash screen, through hideSplash, when it runs.
 */
package org.cocos2dx.lua;

class ActivityCallRunnable implements Runnable
{
	final AppActivity activity;
	ActivityCallRunnable(AppActivity _act)
	{
		activity = _act;
	}
	public void run()
	{
		activity.hideSplash();
	}
}
