/*
 * Sends every key event from the attached view to the GL surface view of the shared
 * AppActivity.instance, giving that view focus first.
 */
package org.cocos2dx.lua;

import android.view.KeyEvent;
import android.view.View;

class GlKeyListener implements View.OnKeyListener
{
	final AppActivity activity;
	GlKeyListener(AppActivity _act)
	{
		activity = _act;
	}
	public boolean onKey(View v, int keyCode, KeyEvent event) {
	
		AppActivity.instance.getGLSurfaceView().requestFocus();
		AppActivity.instance.getGLSurfaceView().onKeyDown(keyCode, event);
		
		// Returning true consumes the event, so no other key handling on the original view sees
		// it.
		return true;
	}

}
