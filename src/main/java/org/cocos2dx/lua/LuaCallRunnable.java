/*
 * Holds a Lua callback handle and a string, so that one Lua function call can be posted and run
 * later on another thread.
 */
package org.cocos2dx.lua;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

class LuaCallRunnable implements Runnable
{
	final AppActivity activity;
	final String content;
	final int handlerId;
	LuaCallRunnable(AppActivity _act, int _handlerId, String _content)
	{
		activity = _act;
		handlerId = _handlerId;
		content = _content;
	}
	public void run()
	{
	  	// Bridge failures are printed and dropped, so an error in the Lua call does not escape
	  	// into the thread that runs this.
	  	try
		{
			Cocos2dxLuaJavaBridge.callLuaFunctionWithString(handlerId, content);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
