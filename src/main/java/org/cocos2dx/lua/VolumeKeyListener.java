/*
 * Handles the hardware volume keys directly. On key-down it raises or lowers the music stream by
 * one step and shows the system volume panel. It returns true for both volume keys on every
 * action, including key-up, so the view consumes them. All other keys return false and continue to
 * normal handling.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;

class VolumeKeyListener implements View.OnKeyListener
{
	final AppActivity activity;
	VolumeKeyListener(AppActivity _act)
	{
		activity = _act;
	}
    public boolean onKey(View v, int keyCode, KeyEvent event) {
    	// The music stream is always the one adjusted, whatever audio is playing at the time.
    	AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && event.getAction() == KeyEvent.ACTION_DOWN){  
          //当按下减小音量的方法时候  
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,  
                                    AudioManager.ADJUST_LOWER , AudioManager.FLAG_SHOW_UI);  
            }else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP && event.getAction() == KeyEvent.ACTION_DOWN){
       	 //当按下摁加音量的方法时候  
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,  
                                    AudioManager.ADJUST_RAISE , AudioManager.FLAG_SHOW_UI);  
            } 
            return keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP;
	}

}
