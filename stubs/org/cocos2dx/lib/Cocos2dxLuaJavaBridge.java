// Stand-in for the cocos2d-x engine's Lua bridge (the engine and its Lua VM are not rebuilt): keeps each call as "id:value", in order, readable with calls().
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge
{
	private static final List<String> calls = new ArrayList<String>();

	/**
	 * Runs no Lua and always returns 0, unlike the engine's native method.
	 */
	public static int callLuaFunctionWithString(int luaFunctionId, String value)
	{
		calls.add(luaFunctionId + ":" + value);
		return 0;
	}

	public static List<String> calls()
	{
		return calls;
	}
}
