/*
 * Verifies a mobile pay password through QcoinUtil.verifyQCoinMobilePwdAsync and reports the
 * outcome through a PayApi.PayCallback. verifyPassword reads the password and user id from the pay
 * intent and the login cookies from SdkUserInfo, calls onStart and starts the async check.
 * verifyHandler turns the library's failure, network-error and success callbacks into result
 * codes. The intent and callback are stored on each call, so the handler reports to the listener
 * from the latest verifyPassword.
 */
package com.qihoo.gamecenter.sdk.pay.verify;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.SdkUserInfo;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.PayApi;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.QcoinUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MobilePwdVerifier {
	Context context;
	private Intent payIntent;
	private String payPassword;
	private String accountToken;
	private String accountSecret;
	PayApi.PayCallback listener;

	public MobilePwdVerifier(Context context) {
		this.context = context;
	}

	public void verifyPassword(Intent intent, PayApi.PayCallback payCallback) {
		this.payIntent = intent;
		this.listener = payCallback;
		// Each early return below only logs; the listener gets neither onStart nor onResult.
		if (this.payIntent == null) {
			PayLog.error("VerifyMobilePwd", "Intent is null!");
			return;
		}

		this.payPassword = this.payIntent.getStringExtra("pay_pwd");
		if (TextUtils.isEmpty(this.payPassword)) {
			PayLog.error("VerifyMobilePwd", "payPwd is null!");
			return;
		}

		String qid = payIntent.getStringExtra("qihoo_user_id");
		if (TextUtils.isEmpty(qid)) {
			PayLog.error("VerifyMobilePwd", "Qid is null!");
			return;
		}

		// 去掉前两个字符的前缀
		String accountInfo[] = SdkUserInfo.getLoginCookies();
		// An empty cookie leaves the field with its earlier value, which is null on a new
		// verifier.
		if (!TextUtils.isEmpty(accountInfo[0])) {
			this.accountToken = accountInfo[0].substring(2);
		}

		if (!TextUtils.isEmpty(accountInfo[1])) {
			this.accountSecret = accountInfo[1].substring(2);
		}

		// onStart is sent only once all inputs are present, just before the async call.
		this.listener.onStart();
		QcoinUtil.verifyQCoinMobilePwdAsync(this.context, this.verifyHandler,
				this.payPassword, qid, this.accountToken, this.accountSecret);
	}

	/**
	 * Built once per instance as a field initializer, so the same handler serves every
	 * verifyPassword call.
	 */
	private QcoinBaseResponseHandler verifyHandler = new QcoinBaseResponseHandler() {

		@Override
		public void onFailed(String errno, String error, String responseString) {

			// errno is compared as text; any errno not listed, null included, ends as LOCERROR.
			if ("1008".equals(errno)) {

				// Failure results carry a null order id and the raw response as the message.
				MobilePwdVerifier.this.listener.onResult(PayApi.PayResultCode.QT_INVALID, null,
						responseString);
			} else if ("2537".equals(errno)) {

				MobilePwdVerifier.this.listener
						.onResult(PayApi.PayResultCode.NO_MOBILE_PAY_PWD, null,
								responseString);
			} else if ("2545".equals(errno)) {

				MobilePwdVerifier.this.listener
						.onResult(PayApi.PayResultCode.MOBILE_PAY_PWD_ERROR, null,
								responseString);
			} else if ("2544".equals(errno)) {

				MobilePwdVerifier.this.listener.onResult(
						PayApi.PayResultCode.MOBILE_PAY_PWD_ERROR_LOCK, null,
						responseString);
			} else if (("1011".equals(errno)) || ("2506".equals(errno))) {
				// 这两个错误码不回调
			} else {

				MobilePwdVerifier.this.listener.onResult(PayApi.PayResultCode.LOCERROR,
						null, responseString);
			}
		}

		@Override
		public void onNetWorkError(int statusCode, String responseString) {

			ToastUtil.show(MobilePwdVerifier.this.context, "网络环境不通");
			MobilePwdVerifier.this.listener.onResult(PayApi.PayResultCode.LOCERROR, null,
					responseString);
		}

		@Override
		public void onSuccess(Header[] headers, Object response) {
			// Narrows the response to JSONObject before passing it to the base handler.
			super.onSuccess(headers, (JSONObject) response);
		}

		@Override
		public void onSuccessed(JSONObject jsonObject) {

			try {

				// getString throws when token is missing, and the catch only prints the trace, so
				// no onResult is sent.
				String token = jsonObject.getString("token");
				PayLog.debug("VerifyMobilePwd", "token received");

				// The token is carried in the message argument of onResult.
				MobilePwdVerifier.this.listener.onResult(
						PayApi.PayResultCode.VERIFY_MOBILE_PAY_PWD_SUCCESS, null,
						token);
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
	};
}
