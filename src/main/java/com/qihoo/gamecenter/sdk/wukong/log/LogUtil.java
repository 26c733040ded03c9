/*
 * Joins all message parts without separators and logs the result at debug level.
 */
package com.qihoo.gamecenter.sdk.wukong.log;

import android.util.Log;

public class LogUtil {

  public static void debug(String tag, String... msgs) {
    StringBuilder sb = new StringBuilder();
    for (String msg : msgs) {
      sb.append(msg);
    }
    Log.d(tag, sb.toString());
  }
}
