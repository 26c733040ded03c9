/*
 * Builds parameter maps for statistics events and sends the events through QHStatDo.event. Every
 * message helper gives the same one-entry map keyed "error", and the context helpers give a
 * one-entry map keyed "package".
 */
package com.qihoo.gamecenter.sdk.common.stat;

import android.content.Context;

import com.qihoo.stat.QHStatDo;

import java.util.HashMap;
import java.util.Map;

public class StatUtil {

	/**
	 * A null message is stored as "", so the map never holds a null value.
	 */
	public static Map<String, String> buildErrorParams(String msg) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("error", msg == null ? "" : msg);
		return params;
	}

	/**
	 * format(String), messageParams and toEventParams all return buildErrorParams' map.
	 */
	public static Map<String, String> format(String msg) {
		return buildErrorParams(msg);
	}

	public static Map<String, String> messageParams(String msg) {
		return buildErrorParams(msg);
	}

	public static Map<String, String> toEventParams(String msg) {
		return buildErrorParams(msg);
	}

	/**
	 * A null context gives an empty package entry.
	 */
	public static Map<String, String> format(Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("package", context == null ? "" : context.getPackageName());
		return params;
	}

	public static Map<String, String> contextParams(Context context) {
		return format(context);
	}

	public static void onEventWithParams(Context context, String eventId, Map<String, String> params) {
		QHStatDo.event(eventId, params);
	}

	/**
	 * The event carries the package-name map as its parameters.
	 */
	public static void onEvent(Context context, String eventId) {
		onEventWithParams(context, eventId, format(context));
	}
}
