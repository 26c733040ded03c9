/*
 * Stops video playback through the activity when a MediaPlayer reports that playback has reached
 * its end.
 */
package org.cocos2dx.lua;

import android.media.MediaPlayer;

class CompletionListener implements MediaPlayer.OnCompletionListener
{
    final AppActivity activity;
    CompletionListener(AppActivity _act)
    {
        activity = _act;
    }
    
    
	public void onCompletion(MediaPlayer arg0) 
	{
	    activity.stopVideo();
	}

}
