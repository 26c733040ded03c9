// Stand-in for the cocos2d-x engine's Cocos2dxGLSurfaceView (the engine is not rebuilt): a focusable view that keeps the key codes it gets, in order, readable with keys().
package org.cocos2dx.lib;

import android.content.Context;
import android.view.KeyEvent;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends plain SurfaceView, unlike the engine's class, which extends GLSurfaceView.
 */
public class Cocos2dxGLSurfaceView extends SurfaceView
{
	private final List<Integer> keys = new ArrayList<Integer>();

	public Cocos2dxGLSurfaceView(Context context)
	{
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		keys.add(keyCode);
		return true;
	}

	public List<Integer> keys()
	{
		return keys;
	}
}
