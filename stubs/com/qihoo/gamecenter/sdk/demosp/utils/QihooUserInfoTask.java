// Stand-in for the 360 SDK demo's user-info request (the demo is not rebuilt): GET <qihoo.userinfo.server>/user/me?access_token=..&app_key=.. on a background thread, answered on the main thread.
package com.qihoo.gamecenter.sdk.demosp.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class QihooUserInfoTask {

	public static final String SERVER = "qihoo.userinfo.server";

	private volatile boolean cancelled;
	private volatile HttpURLConnection connection;

	public static QihooUserInfoTask newInstance() {
		return new QihooUserInfoTask();
	}

	public void doRequest(Context context, final String accessToken, final String appKey, final QihooUserInfoListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final QihooUserInfo info = request(accessToken, appKey);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!cancelled) {
							listener.onGotUserInfo(info);
						}
					}
				});
			}
		}).start();
	}

	public void doCancel() {
		cancelled = true;
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
	}

	private QihooUserInfo request(String accessToken, String appKey) {
		// The base address comes from the system property named by SERVER, with a fixed fallback,
		// so a test can point this request at its own server; the demo's task has no such setting.
		String base = System.getProperty(SERVER, "http://api.example");
		HttpURLConnection conn = null;
		try {
			URL url = new URL(base + "/user/me?access_token=" + URLEncoder.encode(accessToken, "UTF-8")
					+ "&app_key=" + URLEncoder.encode(appKey, "UTF-8"));
			conn = (HttpURLConnection) url.openConnection();
			connection = conn;
			if (cancelled) {
				return null;
			}
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() / 100 != 2) {
				return null;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			try {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					body.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			return QihooUserInfo.parseJson(body.toString("UTF-8"));
		} catch (IOException | JSONException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
