/*
 * Places an order through OrderRequestTask, then sends the returned pay data down one of three
 * payment paths and reports every outcome through one PayCallback. requestOrder must run first: it
 * stores the Activity and callback in fields that payWithOrderInfo, startHeepayWelcome and the
 * anonymous IPayResultCallback all read later, and the response handler sets orderId.
 * payWithOrderInfo picks the path from channel_type in the pay data: the IAppPay SDK,
 * startActivityForResult on WelcomeActivity, or a web page opened through ContainerActivity. On
 * the IAppPay path, a success result counts only after the returned sign string checks out as RSA
 * over its transdata.
 */
package com.qihoo.gamecenter.sdk.pay.alipay;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPay;
import com.iapppay.utils.RSAHelper;
import com.qihoo.gamecenter.sdk.common.net.JsonResponseHandler;
import com.qihoo.gamecenter.sdk.common.stat.StatUtil;
import com.qihoo.gamecenter.sdk.common.res.ResourceStrings;
import com.qihoo.gamecenter.sdk.common.res.ResourceStrings.ErrorCodes;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.utils.NetworkUtil;
import com.qihoo.gamecenter.sdk.login.plugin.utils.PluginLog;
import com.qihoo.gamecenter.sdk.pay.PayApi;
import com.qihoo.gamecenter.sdk.pay.PayApi.PayCallback;
import com.qihoo.gamecenter.sdk.pay.PayApi.PayResultCode;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.stat.QHStatDo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

/**
 * 微信支付
 */
public class WeixinPay {

    boolean started = false;
    /**
     * Set by requestOrder and read by payWithOrderInfo and the payment callbacks, so those need
     * requestOrder to have run first.
     */
    Activity activity;
    String payData;
    PayApi.PayCallback callback;
    /**
     * Filled from the order reply's order_id; it stays null until a reply arrives and is handed
     * back with SUCCESS and ONGOING results.
     */
    String orderId = null;

    /**
     * 打开微信支付界面
     */
    public static void openWeixinPage(Activity activity, boolean isLandscape, String url) {
        NetworkUtil.init(activity);
        // Without a connection only a toast is shown and no page opens.
        if (NetworkUtil.isConnected(activity)) {
            try {
                // ContainerActivity is loaded by name at runtime; any failure here, including
                // ClassNotFoundException, is only logged.
                Class<?> container = Class.forName("com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                if (container != null) {
                    Intent intent = new Intent();
                    intent.putExtra("function_code", 263);
                    intent.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", "微信支付");
                    intent.putExtra("WEBVIEW_LAYER_EXTRA_URL", url);
                    intent.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);
                    intent.putExtra("screen_orientation", isLandscape);
                    intent.putExtra("is_in_sdk_call", true);
                    // The explicit component pairs the host app's package with the container's
                    // class name, so the intent targets an activity inside this app.
                    intent.setClassName(activity.getPackageName(), container.getName());
                    activity.startActivity(intent);
                }
            } catch (Exception e) {
                PluginLog.error("QiHooPayWeixin", "", e);
            }
        } else {
            ToastUtil.show(activity, LoginStrings.get(LoginStrings.StringKey.network_not_connected));
        }
    }

    /**
     * 启动Heepay支付欢迎界面
     */
    private void startHeepayWelcome(String tid, String bn) {
        Bundle bl = new Bundle();
        // 支付流水号
        bl.putString("tid", tid);
        // 合作者id
        int aid = Integer.parseInt("0000000");
        bl.putInt("aid", aid);
        // 订单号
        bl.putString("bn", bn);
        // 启动欢迎画面界面
        Intent i = new Intent(activity, com.junnet.heepay.ui.activity.WelcomeActivity.class).putExtras(bl);
        // Started for a result, so the outcome goes to the host activity's onActivityResult with
        // this request code; nothing in this class reads it.
        activity.startActivityForResult(i, 262144);
    }

    /**
     * 请求订单。
     */
    public void requestOrder(Activity activity, String extraExtData, PayCallback callback) {
        // Stored before the request runs because the response handler and the later payment
        // callbacks read these fields.
        this.activity = activity;
        this.callback = callback;
        new OrderRequestTask(this.activity, new JsonResponseHandler() {

            @Override
            public void onResponse(int errCode, String errMsg, JSONObject obj) {
                // A non-zero errCode from the handler is reported as LOCERROR with its message,
                // before the body is looked at.
                if (errCode != 0) {
                    WeixinPay.this.callback.onFinished(PayResultCode.LOCERROR, "", errMsg);
                    QHStatDo.event("360sdk_weixin_fail", StatUtil.messageParams(errMsg));
                    return;
                }
                if (obj != null) {
                    PayLog.info("QiHooPayWeixin", "下单请求结果：" + obj.toString());
                    String info = obj.toString();
                    // The reply shape is chosen by substring search over the whole JSON text. Two
                    // shapes are handled: code plus paydata for an order that needs payment, and
                    // error_code for an order that finished without payment or failed.
                    if (info.indexOf("paydata") >= 0 && info.indexOf("code") >= 0) {
                        String code = obj.optString("code");
                        String paydata = obj.optString("paydata");
                        orderId = obj.optString("order_id");
                        // Only code "S" with non-empty paydata goes on to payment; paydata is kept
                        // in the field and passed to payWithOrderInfo.
                        if ("S".equals(code) && !TextUtils.isEmpty(paydata)) {
                            // 下单成功
                            PayLog.info("QiHooPayWeixin", "下单成功：准备调用微信支付");
                            payData = paydata;
                            payWithOrderInfo(payData);
                        } else {
                            // 下单失败处理
                            PayLog.info("QiHooPayWeixin", "下单失败：orderId=" + orderId + "，paydata=" + paydata);
                            QHStatDo.event("360sdk_weixin_fail", StatUtil.messageParams(paydata));
                            // Without an order_id the result is ORDER_FAILURE with a stock
                            // message; with one it is FAILURE with paydata as the message.
                            // Example: code "F" and order_id "123" give FAILURE and the paydata
                            // text.
                            WeixinPay.this.callback.onFinished(TextUtils.isEmpty(orderId) ? PayResultCode.ORDER_FAILURE : PayResultCode.FAILURE, "", TextUtils.isEmpty(orderId) ? ResourceStrings.get(ErrorCodes.order_num_achieve_fail) : paydata);
                        }
                    } else if (info.indexOf("error_code") >= 0) {
                        // A missing error_code reads as Integer.MAX_VALUE, which lands in the
                        // generic ORDER_FAILURE branch below.
                        int errCode1 = obj.optInt("error_code", Integer.MAX_VALUE);
                        String errMsg1 = obj.optString("error");
                        // error_code 0 with an order_id means the order finished without a payment
                        // step, so SUCCESS is reported at once with that id.
                        if (errCode1 == 0) {
                            // 下单成功
                            orderId = obj.optString("order_id");
                            if (!TextUtils.isEmpty(orderId)) {
                                PayLog.info("QiHooPayWeixin", "下单成功：不必调用");
                                WeixinPay.this.callback.onFinished(PayResultCode.SUCCESS, orderId, "");
                            } else {
                                // 下单失败处理
                                PayLog.info("QiHooPayWeixin", "下单失败：errCode=" + errCode1 + ",orderId=" + orderId + "errMsg:" + errMsg1);
                                QHStatDo.event("360sdk_weixin_fail", StatUtil.messageParams(errCode1 + ":" + errMsg1));
                                // Here orderId is always empty, so this always reports
                                // ORDER_FAILURE with the stock message.
                                WeixinPay.this.callback.onFinished(TextUtils.isEmpty(orderId) ? PayResultCode.ORDER_FAILURE : PayResultCode.FAILURE, "", TextUtils.isEmpty(orderId) ? ResourceStrings.get(ErrorCodes.order_num_achieve_fail) : errMsg1);
                            }
                        } else {
                            PayLog.info("QiHooPayWeixin", "下单失败");
                            QHStatDo.event("360sdk_weixin_fail", StatUtil.messageParams(errCode1 + ":" + errMsg1));
                            // 下单失败处理
                            if ((errCode1 == 400) || (errCode1 == 4009909)) {
                                // Listed error codes map to distinct results: the token and qt
                                // groups tell the caller to log in again; every other code is
                                // ORDER_FAILURE with the server's error text.
                                WeixinPay.this.callback.onFinished(PayResultCode.ORDER_FAILURE, "", obj.optString("error"));
                            } else if (errCode1 == 4010201 || errCode1 == 4010202) {
                                // token失败，请重新登录
                                WeixinPay.this.callback.onFinished(PayResultCode.TOKEN_INVALID, "", "登录已失效,请重新登录");
                            } else if (errCode1 == 4009911 || errCode1 == 4009912 || errCode1 == 4009914 || errCode1 == 4009913) {
                                // qt失败，请重新登录
                                WeixinPay.this.callback.onFinished(PayResultCode.QT_INVALID, "", "登录已失效,请重新登录");
                            } else {
                                WeixinPay.this.callback.onFinished(PayResultCode.ORDER_FAILURE, "", errMsg1);
                            }
                        }
                    } else {
                        // A reply with neither shape is an ORDER_FAILURE with an empty message.
                        WeixinPay.this.callback.onFinished(PayResultCode.ORDER_FAILURE, "", "");
                    }
                } else {
                    // 下单失败处理
                    PayLog.info("QiHooPayWeixin", "下单失败");
                    QHStatDo.event("360sdk_weixin_fail", StatUtil.messageParams(""));
                    WeixinPay.this.callback.onFinished(PayResultCode.ORDER_FAILURE, "", "");
                }
            }

        }).execute(extraExtData);
    }

    /**
     * 根据下单返回的订单信息直接调用对应的支付
     */
    public void payWithOrderInfo(String orderInfo) {
        PayLog.info("QiHooPayWeixin", "调用微信支付接口+orderInfo:" + orderInfo);
        // All values default to empty strings, so after a JSON parse failure the method still goes
        // on; an empty channel_type then takes the plain IAppPay branch.
        String tid = "";
        String bn = "";
        String channeltype = "";
        String url = "";
        try {
            JSONObject orderInfoJson = new JSONObject(orderInfo);
            if (orderInfoJson != null) {
                tid = orderInfoJson.optString("bank_trade_code");
                bn = orderInfoJson.optString("inner_trade_code");
                channeltype = orderInfoJson.optString("channel_type");
                url = orderInfoJson.optString("url");
            }
        } catch (JSONException e) {
            PayLog.error("QiHooPayWeixin", "" + e.toString());
        }
        // 交易数据
        String transdata = "transid=" + tid + "&appid=" + "YOUR_IAPPPAY_APP_ID";
        // transdata carries bank_trade_code as transid. A non-empty channel_type that matches none
        // of the three names starts no payment and never calls the callback.
        if (!TextUtils.isEmpty(channeltype)) {
            if (channeltype.equals("IPAY_WEIXIN")) {
                // PayComponentManager is prepared before the IAppPay call on this branch only, not
                // on the empty channel_type branch below.
                com.qihoo.gamecenter.sdk.pay.component.PayComponentManager.INSTANCE.prepare();
                // The outcome arrives later in payCallback.onPayResult.
                IAppPay.startPay(activity, transdata, payCallback, 403);
            } else if (channeltype.equals("HEEPAY_WEIXIN")) {
                // ONGOING is reported before launch because this path's final result does not come
                // back through this class.
                callback.onFinished(PayResultCode.ONGOING, orderId, "支付进行中");
                startHeepayWelcome(tid, bn);
            } else if (channeltype.equals("HEEPAY_WEIXIN_WAP")) {
                callback.onFinished(PayResultCode.ONGOING, orderId, "支付进行中");
                // The weixin_wap_pay preference is set even when url is empty and no page opens.
                PrefUtil.setBoolean(activity, "weixin_wap_pay", true);
                if (!url.isEmpty()) {
                    openWeixinPage(activity, activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE, url);
                }
            }
        } else {
            IAppPay.startPay(activity, transdata, payCallback, 403);
        }
    }

    // 爱贝支付回调
    IPayResultCallback payCallback = new IPayResultCallback() {
        @Override
        public void onPayResult(int requestCode, String signvalue, String resultInfo) {
            // requestCode is the IAppPay result code: 0 goes to signature checking, 4 reports
            // ONGOING, and any other value is a failure.
            switch (requestCode) {
                // 支付成功
                case 0:
                    handleSignResult(signvalue);
                    break;
                // 支付进行中
                case 4:
                    if (callback != null) {
                        callback.onFinished(PayResultCode.ONGOING, orderId, "支付进行中");
                    }
                    break;
                // 其他结果按失败处理
                default:
                    reportFailure(requestCode, resultInfo);
                    break;
            }
            // Logged after dispatch, so the raw sign string is logged whatever the outcome.
            PayLog.info("QiHooPayWeixin", "requestCode:" + requestCode + ",signvalue:" + signvalue + ",resultInfo:" + resultInfo);
        }

        private void reportFailure(int requestCode, String resultInfo) {
            PayLog.info("QiHooPayWeixin", "failure pay, callback cp errorinfo : " + requestCode + "," + resultInfo);
            // The caller gets resultInfo as the message with an empty order id.
            QHStatDo.event("360sdk_weixin_fail", StatUtil.messageParams("orderId:" + orderId + ";resultCode:" + requestCode + " " + resultInfo));
            if (callback != null) {
                callback.onFinished(PayResultCode.FAILURE, "", resultInfo);
            }

        }

        private void handleSignResult(String signvalue) {
            // sign校验
            PayLog.debug("QiHooPayWeixin", "sign = " + signvalue);
            // An empty sign is treated as a failed payment even though the SDK reported success.
            if (!TextUtils.isEmpty(signvalue)) {
                boolean verifyResult = false;
                // Any exception from parsing or verifying, such as substring throwing when a
                // separator is missing, counts as a failed check.
                try {
                    verifyResult = verifySign(signvalue);
                } catch (Exception e) {
                    verifyResult = false;
                }
                // 验证sign
                if (!verifyResult) {
                    // 验签失败
                    QHStatDo.event("360sdk_weixin_fail", StatUtil.messageParams("签名错误"));
                    if (callback != null) {
                        callback.onFinished(PayResultCode.FAILURE, "", ResourceStrings.get(ErrorCodes.retry_for_recharge_order));
                    }
                } else {
                    // 验签成功
                    QHStatDo.event("360sdk_weixin_success", StatUtil.contextParams(activity));
                    if (callback != null) {
                        // Only a verified sign yields SUCCESS together with the stored orderId.
                        callback.onFinished(PayResultCode.SUCCESS, orderId, "");
                    }
                }
            } else {
                PayLog.info("QiHooPayWeixin", "pay success,but it's signValue is null");
                QHStatDo.event("360sdk_weixin_fail", StatUtil.messageParams("没有签名值"));
                if (callback != null) {
                    callback.onFinished(PayResultCode.FAILURE, "", ResourceStrings.get(ErrorCodes.retry_for_recharge_order));
                }
            }
        }

        private boolean verifySign(String signvalue) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
            boolean verifyResult = true;
            boolean isSuccess = true;
            String transdataFlag = "&sign=";
            // signvalue is read as transdata=…&sign=…&signtype=…, and the parts are cut at the two
            // separators. Example: "transdata=a%3D1&sign=xyz&signtype=RSA" gives transdata "a=1",
            // sign "xyz", signType "RSA".
            int index1 = signvalue.indexOf(transdataFlag);
            String transdata = signvalue.substring("transdata=".length(), index1);
            // URLDecoder.decode without a charset uses the platform default encoding.
            transdata = URLDecoder.decode(transdata);

            String signTypeFlag = "&signtype=";
            int index2 = signvalue.indexOf(signTypeFlag);
            String sign = signvalue.substring(index1 + transdataFlag.length(), index2);
            sign = URLDecoder.decode(sign);
            String signType = signvalue.substring(index2 + signTypeFlag.length());

            // 只接受RSA签名
            if (signType.equals("RSA")) {
                // Only signType "RSA" is checked, against this embedded public key with
                // RSAHelper.verify; any other type fails.
                String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCk/d5/LVLLX//7bd/sQmPnmqKhBGrMivsxeuZ6K2La2/bQXB+3nxQ4JCS1uYfhyxEhaP/ZLoJHK+x9mjY/l//T8sSqiD4eoHJ91GweZrzKMXd2t0hd/cCVc0inH0VQzArkke95dDNU2tZ9Q2SiOpm5AjzS7706GBXdnTeQ7vhw8QIDAQAB";
                isSuccess = RSAHelper.verify(transdata, publicKey, sign);
            } else {
                isSuccess = false;
            }
            // verifyResult starts true and is cleared only when isSuccess is false, so the method
            // returns isSuccess.
            if (true != isSuccess) {
                PayLog.info("QiHooPayWeixin", "wrong type ");
                verifyResult = false;
            }
            return verifyResult;
        }
    };

}
