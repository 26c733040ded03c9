/*
 * Click listener that stops video playback through the activity whenever the attached view is
 * clicked.
 */
package org.cocos2dx.lua;

import android.view.View;

class ButtonClickListener implements View.OnClickListener
{
	final AppActivity activity;
	ButtonClickListener(AppActivity _act)
	{
		activity = _act;
	}
	
	public void onClick(View arg0) 
	{
		activity.stopVideo();
	}

}
