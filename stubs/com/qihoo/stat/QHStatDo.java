// Stand-in for the 360 statistics SDK's QHStatDo (the statistics service is not rebuilt): events are dropped.
package com.qihoo.stat;

import java.util.Map;

public class QHStatDo {

	public static void event(String eventId, Map<String, String> params) {
	}
}
