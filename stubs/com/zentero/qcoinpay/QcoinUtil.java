// Stand-in for the 360 coin SDK's QcoinUtil (the 360 coin service is not rebuilt): the password check answers with the reply a test sets, refusing the password by default.
package com.zentero.qcoinpay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class QcoinUtil {
	private static final String REFUSED = "{\"errno\":\"2545\",\"errmsg\":\"支付密码错误\"}";
	private static int replyStatus = 200;
	private static String replyBody = REFUSED;
	private static String resFullPath;

	public static void setResFullPath(String path) {
		resFullPath = path;
	}

	/** Sets the reply of the next checks: status 200 with a JSON body, or another status for a network error; a null body restores the refusal. */
	public static void setReply(int status, String body) {
		replyStatus = body == null ? 200 : status;
		replyBody = body == null ? REFUSED : body;
	}

	public static void verifyQCoinMobilePwdAsync(Context context, final QcoinBaseResponseHandler handler, String payPwd, String qid, String token, String secret) {
		final int status = replyStatus;
		final String body = replyBody;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (status != 200) {
					handler.onNetWorkError(status, body);
					return;
				}
				try {
					handler.onSuccess(new Header[0], new JSONObject(body));
				} catch (JSONException e) {
					handler.onNetWorkError(status, body);
				}
			}
		});
	}
}
