/*
 * Places an order through OrderTask for a 360 coin payment and turns the JSON reply into
 * PayCallback results. The constructor stores the activity, the pay intent and the callback, and
 * sets the coin library's resource path; requestOrder then starts the order. Its handler reads the
 * reply in one of two formats, chosen by two stored preference switches. In one format a record
 * carries a token and a seckey, and launchCoinActivity hands them to QcoinActivity for a result.
 * In the other the order is reported through code and paydata and finishes at once, with the
 * returned order id kept in orderId.
 */
package com.qihoo.gamecenter.sdk.pay.coin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.SdkPaths;
import com.qihoo.gamecenter.sdk.common.net.JsonResponseHandler;
import com.qihoo.gamecenter.sdk.common.res.ResourceStrings;
import com.qihoo.gamecenter.sdk.common.stat.StatUtil;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.pay.PayApi;
import com.qihoo.gamecenter.sdk.pay.task.OrderTask;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.stat.QHStatDo;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinUtil;

import org.json.JSONObject;

public class CoinPayLauncher {
	private Intent payIntent;
	Activity activity;
	PayApi.PayCallback listener;
	String orderId;

	public CoinPayLauncher(Activity activity, Intent intent, PayApi.PayCallback payCallback) {
		this.payIntent = intent;
		this.activity = activity;
		this.listener = payCallback;
		PayLog.debug("QihooCoinPay", "360bi res_path:" + "360sdk_res/res_468_7.dat");
		QcoinUtil.setResFullPath("360sdk_res/res_468_7.dat");
	}

	final void launchCoinActivity(String token, String seckey) {
		// Intent.clone copies the pay intent, so setClass and the extras below change only the
		// copy and payIntent keeps its own target and extras.
		Intent coinIntent = (Intent) this.payIntent.clone();
		coinIntent.setClass(this.activity, QcoinActivity.class);
		// The load folder is the SDK base folder with "468" appended directly; no separator is
		// added here.
		coinIntent.putExtra("basefolder_load", SdkPaths.getBaseFolder(this.activity) + "468");
		coinIntent.putExtra("token", token);
		coinIntent.putExtra("seckey", seckey);
		// Request code 2 is what identifies the QcoinActivity result when it comes back to this
		// activity's onActivityResult.
		this.activity.startActivityForResult(coinIntent, 2);
	}

	public void requestOrder() {
		new OrderTask(this.activity, this.payIntent).request(new JsonResponseHandler() {
			@Override
			public void onResponse(int errCode, String msg, JSONObject jsonRes) {
				PayLog.debug("QihooCoinPay", "\nOrder Info: \n" + (jsonRes != null ? "error_code=" + jsonRes.optInt("error_code") : "null"));
				// onRequestFinished(true, null) is sent for every reply before the error code is
				// checked, so the caller learns the request ended even when it failed.
				CoinPayLauncher.this.listener.onRequestFinished(true, null);
				// Only the combination pay_pwd_switch 0 and qcoin_pwd_switch 1 reads the reply in
				// the token/seckey format; every other combination takes the code/paydata branch
				// below.
				if (PrefUtil.getInt(CoinPayLauncher.this.activity, "pay_pwd_switch") == 0 && PrefUtil.getInt(CoinPayLauncher.this.activity, "qcoin_pwd_switch") == 1) {
					if (errCode != 0 || jsonRes == null) {
						CoinPayLauncher.this.listener.onResult(PayApi.PayResultCode.LOCERROR, "", msg);
					} else {
						// Holds the reply's error_code; 0 means the order was accepted.
						int tokenId = jsonRes.optInt("error_code");
						if (tokenId == 0) {
							CoinPayLauncher.this.orderId = jsonRes.optString("order_id");
							JSONObject sign = jsonRes.optJSONObject("record");
							if (sign != null) {
								String token = sign.optString("token");
								String seckey = sign.optString("seckey");
								// Both values are needed to start QcoinActivity; if either is
								// empty the order is reported as ORDER_FAILURE and nothing is
								// launched.
								if (TextUtils.isEmpty(token) || TextUtils.isEmpty(seckey)) {
									CoinPayLauncher.this.listener.onResult(PayApi.PayResultCode.ORDER_FAILURE, "", ResourceStrings.getString(ResourceStrings.ErrorCodes.order_num_achieve_fail));
									return;
								}
								// ONGOING is sent with the order id before the activity starts, so
								// the caller knows payment goes on inside QcoinActivity.
								CoinPayLauncher.this.listener.onResult(PayApi.PayResultCode.ONGOING, CoinPayLauncher.this.orderId, "调用360币sdk");
								CoinPayLauncher.this.launchCoinActivity(token, seckey);
							} else if (!TextUtils.isEmpty(CoinPayLauncher.this.orderId)) {
								CoinPayLauncher.this.listener.onResult(PayApi.PayResultCode.SUCCESS, CoinPayLauncher.this.orderId, "");
							} else {
								CoinPayLauncher.this.listener.onResult(PayApi.PayResultCode.FAILURE, "", ResourceStrings.getString(ResourceStrings.ErrorCodes.order_num_achieve_fail));
							}
						} else if (tokenId == 4010201 || tokenId == 4010202) {
							CoinPayLauncher.this.listener.onResult(PayApi.PayResultCode.TOKEN_INVALID, "", "登录已失效，请重新登录");
						} else if (tokenId == 4009911 || tokenId == 4009912 || tokenId == 4009913 || tokenId == 4009914) {
							CoinPayLauncher.this.listener.onResult(PayApi.PayResultCode.QT_INVALID, "", "登录已失效,请重新登录");
						} else {
							CoinPayLauncher.this.listener.onResult(PayApi.PayResultCode.ORDER_FAILURE, "", jsonRes.optString("error"));
						}
					}
				} else if (errCode != 0) {
					CoinPayLauncher.this.listener.onResult(PayApi.PayResultCode.LOCERROR, "", msg);
					QHStatDo.event("360sdk_360bi_pay_fail", StatUtil.toEventParams(msg));
				} else {
					// Integer.MAX_VALUE stands for a null reply, so errorCode can be 0 only when
					// jsonRes is present, which lets the errorCode == 0 branch use jsonRes without
					// a null check; a null reply falls to the final else as ORDER_FAILURE with an
					// empty message.
					int errorCode = Integer.MAX_VALUE;
					String error = "";
					if (jsonRes != null) {
						errorCode = jsonRes.optInt("error_code");
						error = jsonRes.optString("error");
						PayLog.debug("QihooCoinPay", "下单请求结果：" + jsonRes.toString());
					}
					if (errorCode == 0) {
						String code = jsonRes.optString("code");
						String paydata = jsonRes.optString("paydata");
						CoinPayLauncher.this.orderId = jsonRes.optString("order_id");
						// An order id alone is enough for SUCCESS: code "fail" with order_id "A1"
						// still reports SUCCESS with "A1", while an empty order_id reports
						// ORDER_FAILURE whatever code and paydata say.
						if (!"success".equals(code) || TextUtils.isEmpty(paydata) || TextUtils.isEmpty(CoinPayLauncher.this.orderId)) {
							if (!TextUtils.isEmpty(CoinPayLauncher.this.orderId)) {
								CoinPayLauncher.this.listener.onResult(PayApi.PayResultCode.SUCCESS, CoinPayLauncher.this.orderId, "");
								return;
							}
							PayLog.debug("QihooCoinPay", "下单失败：errCode=0,但其他数据异常");
							QHStatDo.event("360sdk_360bi_pay_fail", StatUtil.toEventParams(errorCode + ":" + error));
							CoinPayLauncher.this.listener.onResult(PayApi.PayResultCode.ORDER_FAILURE, "", ResourceStrings.getString(ResourceStrings.ErrorCodes.order_num_achieve_fail));
						} else {
							PayLog.debug("QihooCoinPay", "下单成功");
							CoinPayLauncher.this.listener.onResult(PayApi.PayResultCode.SUCCESS, CoinPayLauncher.this.orderId, "");
						}
					} else {
						PayLog.debug("QihooCoinPay", "下单失败");
						QHStatDo.event("360sdk_360bi_pay_fail", StatUtil.toEventParams(errorCode + ":" + error));
						// Codes 400 and 4009909 pass the server's error text on, and so does any
						// unlisted code through error.
						if (errorCode == 400 || errorCode == 4009909) {
							CoinPayLauncher.this.listener.onResult(PayApi.PayResultCode.ORDER_FAILURE, "", jsonRes.optString("error"));
						} else if (errorCode == 4010201 || errorCode == 4010202) {
							CoinPayLauncher.this.listener.onResult(PayApi.PayResultCode.TOKEN_INVALID, "", "登录已失效,请重新登录");
						} else if (errorCode == 4009911 || errorCode == 4009912 || errorCode == 4009914 || errorCode == 4009913) {
							CoinPayLauncher.this.listener.onResult(PayApi.PayResultCode.QT_INVALID, "", "登录已失效,请重新登录");
						} else {
							CoinPayLauncher.this.listener.onResult(PayApi.PayResultCode.ORDER_FAILURE, "", error);
						}
					}
				}
			}
        });
	}
}
