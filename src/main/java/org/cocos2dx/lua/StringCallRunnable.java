/*
 * Holds a string and, when run, passes it to AppActivity.instance.playVideo.
 */
package org.cocos2dx.lua;

final class StringCallRunnable implements Runnable 
{
  StringCallRunnable(String _message) 
  {
    message = _message;
  }
  
  public void run() 
  {
    // AppActivity.instance must be set before run, or this throws NullPointerException.
    AppActivity.instance.playVideo(message);
  }
  
  final String message;
}
