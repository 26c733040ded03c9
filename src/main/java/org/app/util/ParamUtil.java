/*
 * Reads one key from a JSON object string; parseParams maps every parse failure to null, and
 * getValue maps that null to an empty string.
 */
package org.app.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取JSON参数串中的值
 */
public class ParamUtil {

	/**
	 * 返回key对应的值；数据不是JSON对象或没有该key时返回空串。
	 */
	public static String getValue(String key, String data) {
		JSONObject params = parseParams(data);
		if (params == null) {
			return "";
		}
		// optString also returns non-string values such as numbers in their text form.
		return params.optString(key, "");
	}

	/**
	 * 解析整个参数串；不能解析时返回null。
	 */
	public static JSONObject parseParams(String data) {
		if (data == null) {
			return null;
		}
		try {
			return new JSONObject(data);
		} catch (JSONException e) {
			return null;
		}
	}
}
