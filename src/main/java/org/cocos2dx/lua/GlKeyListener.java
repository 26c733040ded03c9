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
	public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
	
		AppActivity.instance.getGLSurfaceView().requestFocus();
		AppActivity.instance.getGLSurfaceView().onKeyDown(arg1, arg2);
		
		return true;
	}

}
