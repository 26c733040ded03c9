// Stand-in for the cocos2d-x engine's Cocos2dxActivity (the engine is not rebuilt): shows the engine's GL view; its "GL thread" is the main looper.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity
{
	private Cocos2dxGLSurfaceView glSurfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Sets this view alone as content, whereas the engine nests it in a FrameLayout.
		glSurfaceView = new Cocos2dxGLSurfaceView(this);
		setContentView(glSurfaceView);
	}

	public Cocos2dxGLSurfaceView getGLSurfaceView()
	{
		return glSurfaceView;
	}

	public void runOnGLThread(Runnable runnable)
	{
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
