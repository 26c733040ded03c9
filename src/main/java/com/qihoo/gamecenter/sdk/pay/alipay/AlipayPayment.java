/*
 * Creates a payment order, then hands the returned pay data to a PaymentThread and turns the
 * resulting status string into a PayCallback result. startPayment stores the activity and
 * callback, then runs an OrderRequestTask whose JSON response is sorted into three outcomes: start
 * the payment, report an order completed outright, or map an error code to a result code.
 * launchAlipay starts the payment thread only while no payment is in progress. The Handler
 * receives message 1 as a flow notice and message 2 as the final result string, which it parses
 * for resultStatus, out_trade_no and success. startPayment must run first, since message 1 uses
 * the callback without a null check.
 */
package com.qihoo.gamecenter.sdk.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.net.JsonResponseHandler;
import com.qihoo.gamecenter.sdk.common.res.ResourceStrings;
import com.qihoo.gamecenter.sdk.common.res.ResourceStrings.ErrorCodes;
import com.qihoo.gamecenter.sdk.common.stat.StatUtil;
import com.qihoo.gamecenter.sdk.pay.PayApi;
import com.qihoo.gamecenter.sdk.pay.PayApi.PayResultCode;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.stat.QHStatDo;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class AlipayPayment {
	/**
	 * Status code to message table; only the 9000 and 8000 entries are read, as the message text
	 * for SUCCESS and ONGOING.
	 */
	static final Map statusMessages = new HashMap();
	static {
		statusMessages.put("9000", "支付成功");
		statusMessages.put("8000", "支付结果确认中");
		statusMessages.put("4000", "系统异常");
		statusMessages.put("4001", "数据格式不正确");
		statusMessages.put("6001", "用户中途取消支付操作");
	}
	
	PayApi.PayCallback callback;
	Activity activity;
	/**
	 * Set by launchAlipay and cleared only when message 2 arrives; while true, further
	 * launchAlipay calls do nothing.
	 */
	boolean paying = false;
	/**
	 * Taken from the order response and passed back with SUCCESS and ONGOING results and in
	 * failure stats.
	 */
	String orderId = null;
	String payData;
	
	/**
	 * Each call replaces the stored activity and callback, so the Handler reports to whichever
	 * caller started last.
	 */
	public void startPayment(Activity activity, String data, PayApi.PayCallback payCallback) {
		this.activity = activity;
		this.callback = payCallback;
		OrderRequestTask task = new OrderRequestTask(activity,
				new JsonResponseHandler() {

					@Override
					public void onResponse(int errCode, String errMsg, JSONObject json) {
						// A nonzero errCode is reported as LOCERROR before the JSON is examined at
						// all.
						if (errCode !=0) {
							callback.onPayResult(PayResultCode.LOCERROR, "", errMsg);
							QHStatDo.event("360sdk_alipay_fail", StatUtil.format(errMsg));
							return;
						}
						if(json != null){
							PayLog.log("QiHooPayAlipay", "json:" + json.toString());
							String jsonStr = json.toString();
							String paydata;
							String code;
							
							// The test searches the serialized JSON text, so it also passes when
							// "paydata" or "code" appears only inside a value; optString then
							// yields "" for a missing key.
							if (jsonStr.indexOf("paydata") >= 0 && jsonStr.indexOf("code") >= 0) {
								code = json.optString("code");
								paydata = json.optString("paydata");
								orderId = json.optString("order_id");
								if ("success".equals(code) && !TextUtils.isEmpty(paydata)) {
									PayLog.log("QiHooPayAlipay", "下单成功：准备调用支付宝");
									payData = paydata;
									launchAlipay(paydata);
								} else {
									PayLog.log("QiHooPayAlipay", "下单失败：orderId="
											+ orderId + "，paydata=" + paydata);
									QHStatDo.event("360sdk_alipay_fail", StatUtil.format(paydata));
									// With no order_id the result is ORDER_FAILURE with a fixed
									// message; with an order_id it is FAILURE with paydata as the
									// message.
									callback.onPayResult(TextUtils.isEmpty(orderId)?PayResultCode.ORDER_FAILURE:PayResultCode.FAILURE, "",
											 TextUtils.isEmpty(orderId) ? ResourceStrings.getString(ErrorCodes.order_num_achieve_fail)
											 : paydata);
								}
								return;
							} else if(jsonStr.indexOf("error_code") >= 0) {
								// The MAX_VALUE default makes a missing or non-numeric error_code
								// fall through to the default case below.
								int errCode2 = json.optInt("error_code", Integer.MAX_VALUE);
								String errMsg2 = json.optString("error");
								// error_code 0 plus an order_id means the order finished without
								// the payment app, so SUCCESS is sent with that id.
								if (errCode2 == 0) {
									orderId = json.optString("order_id");
									if(!TextUtils.isEmpty(orderId)) {
										PayLog.log("QiHooPayAlipay", "下单成功：不必调用支付宝");
										callback.onPayResult(PayResultCode.SUCCESS, orderId, "");
									} else{
										PayLog.log("QiHooPayAlipay", "下单失败：errCode=" + 0 + ",orderId="
												+ orderId + "errMsg:" + errMsg2);
										QHStatDo.event("360sdk_alipay_fail", StatUtil.format(errCode2 + ":" + errMsg2));
										callback.onPayResult(TextUtils.isEmpty(orderId)?PayResultCode.ORDER_FAILURE:PayResultCode.FAILURE, "",
												 TextUtils.isEmpty(orderId) ?
												 ResourceStrings.getString(ErrorCodes.order_num_achieve_fail)
												 : errMsg2);
									}
								} else {
									PayLog.log("QiHooPayAlipay", "下单失败");
									QHStatDo.event("360sdk_alipay_fail", StatUtil.format(errCode2 + ":" + errMsg2));
									// 400 and 4009909 give ORDER_FAILURE, 4010201/4010202
									// TOKEN_INVALID, 4009911 to 4009914 QT_INVALID; any other code
									// gives ORDER_FAILURE with the error text.
									switch(errCode2) {
									case 400:
									case 4009909:
										callback.onPayResult(PayResultCode.ORDER_FAILURE, "",json.optString("error"));
										break;
									case 4010201:
									case 4010202:
										callback.onPayResult(PayResultCode.TOKEN_INVALID, "",
												"登录已失效,请重新登录");
										break;
									case 4009911:
									case 4009912:
									case 4009914:
									case 4009913:
										callback.onPayResult(PayResultCode.QT_INVALID, "", "登录已失效,请重新登录");
										break;
									default:
										callback.onPayResult(PayResultCode.ORDER_FAILURE, "",
												errMsg2);
									}
								}
								return;
							}
						}
						// Reached when json is null or contains neither the paydata/code pair nor
						// error_code.
						callback.onPayResult(PayResultCode.ORDER_FAILURE, "", "");
					}
				});
		task.execute(data);
	}

	public void launchAlipay(final String payInfo) {
		
		
		if(!paying){
			PayLog.log("QiHooPayAlipay", "支付宝支付接口支付接口调用runAliPayTask");
			paying = true;
			new PaymentThread(this, payInfo).start();
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object, so
	 * messages are handled on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {				
				callback.onPayFlowResult(true, "");
				break;
			}
			case 2:
			{
				// Cleared before parsing, so a new payment can launch whatever this result turns
				// out to be.
				paying = false;
				String result = (String) msg.obj;
				if (TextUtils.isEmpty(result)) {
					PayLog.log("QiHooPayAlipay", "支付宝支付接口通知result:TextUtils.isEmpty(strRet)==true");
					QHStatDo.event("360sdk_alipay_fail",StatUtil.format("orderId:"+orderId));
					if(callback != null) {
						callback.onPayResult(PayResultCode.FAILURE, "", ResourceStrings.getString(ErrorCodes.retry_for_recharge_order));
					}
					return;
				}
				PayLog.log("QiHooPayAlipay", "支付宝支付接口通知result:"+result);
				// Extract the status code from resultStatus={...}; stays the key itself when absent
				String statusCode = "resultStatus={";
				// Example: a result containing resultStatus={9000}; yields statusCode "9000".
				int k = result.indexOf(statusCode);
				if (k > -1) {
					int start = k + statusCode.length();
					statusCode = result.substring(start, result.indexOf("};", start));
					PayLog.log("QiHooPayAlipay", "支付宝支付接口通知statusCode:"+statusCode);
				}
				String tradeNo = null;
				// The trade number is read only for the log line below.
				String key = "out_trade_no=\"";
				k = result.indexOf(key);
				if (k > -1) {
					int start = k + key.length();
					tradeNo = result.substring(start, result.indexOf("\"", start));
				}

				PayLog.log("QiHooPayAlipay", "tradeNo = " , TextUtils.isEmpty(tradeNo)?"":tradeNo);
				if (statusCode.equals("9000")) {
					String success = "success=\"";
					k = result.indexOf(success);
					if (k > -1) {
						int start = k + success.length();
						success = result.substring(start, result.indexOf("\"", start));
					}
					PayLog.log("QiHooPayAlipay", "success = " , success);
					// If the success field is absent, the variable still holds the search key, so
					// SUCCESS is reported only for an explicit success="true", FAILURE otherwise.
					if (success.equalsIgnoreCase("true")) {
						QHStatDo.event("360sdk_alipay_success", StatUtil.format(activity));
						if(callback != null) {
							callback.onPayResult(PayResultCode.SUCCESS, orderId, statusMessages.get("9000").toString());
						}
					} else if(callback != null) {
						callback.onPayResult(PayResultCode.FAILURE, "", ResourceStrings.getString(ErrorCodes.retry_for_recharge_order));
					}
				} else if (statusCode.equals("8000")) {
					if(callback != null) {
						callback.onPayResult(PayResultCode.ONGOING, orderId, statusMessages.get("8000").toString());
					}
				} else {
					QHStatDo.event("360sdk_alipay_fail", StatUtil.format("orderId:"+orderId + result));
					if(callback != null) {
						callback.onPayResult(PayResultCode.FAILURE, "", ResourceStrings.getString(ErrorCodes.retry_for_recharge_order));
					}
				}
			}
				break;
			}
		}
	};
}
