/*
 * Stops video playback when a MediaPlayer reports an error.
 */
package org.cocos2dx.lua;

import android.media.MediaPlayer;

class MediaErrorListener implements MediaPlayer.OnErrorListener
{
	final AppActivity activity;
	MediaErrorListener(AppActivity _act)
	{
		activity = _act;
	}
	public boolean onError(MediaPlayer arg0, int arg1, int arg2) 
	{
	    activity.stopVideo();
	    // Returning false tells MediaPlayer that the error was not handled, so it then calls its
	    // completion listener, if one is set.
	    return false;
	}
}
