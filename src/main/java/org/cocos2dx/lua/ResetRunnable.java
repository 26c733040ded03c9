/*
 * Stops video playback on the shared AppActivity.instance when it runs.
 */
package org.cocos2dx.lua;

final class ResetRunnable implements Runnable
{
  public void run()
  {
    AppActivity.instance.stopVideo();
  }
}
