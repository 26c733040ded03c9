/*
 * Places an order at /wukong/order and returns an OrderResult on the main thread. A transport
 * failure becomes a local result with code -1 and the transport message. A server answer is parsed
 * field by field, including the optional alipay_info and weixin_pay_info blocks, which AlipayInfo
 * and WeixinPayInfo turn into the strings the next payment step reads.
 */
package com.qihoo.gamecenter.sdk.wukong.pay.request;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.common.net.HttpTasks;
import com.qihoo.gamecenter.sdk.common.net.JsonResponseHandler;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class OrderRequest {

  public interface OrderCallback {
    void onResult(OrderResult orderResult);
  }

  public static class OrderResult {
    int errorCode;
    String errorMessage;
    String resultMessage;
    String orderId;
    AlipayInfo alipayInfo;
    WeixinPayInfo weixinPayInfo;

    /**
     * Used for transport failures, where only a code and a message exist; every other field stays
     * null.
     */
    OrderResult(int errorCode, String errorMessage) {
      this.errorCode = errorCode;
      this.errorMessage = errorMessage;
    }

    OrderResult(JSONObject json) {
      // A missing error_code reads as -1, so an answer without one counts as a failure; missing
      // strings read as "".
      this.errorCode = json.optInt("error_code", -1);
      this.errorMessage = json.optString("error_message");
      this.resultMessage = json.optString("result_message");
      this.orderId = json.optString("order_id");
      // A missing or non-object block leaves the matching info null, so callers must check it
      // before use.
      JSONObject alipay = json.optJSONObject("alipay_info");
      if (alipay != null) {
        this.alipayInfo = new AlipayInfo(alipay);
      }
      JSONObject weixin = json.optJSONObject("weixin_pay_info");
      if (weixin != null) {
        this.weixinPayInfo = new WeixinPayInfo(weixin);
      }
    }

    /**
     * Only code 0 is success; -1 from a transport failure and any non-zero server code both mean
     * failure.
     */
    public boolean isSuccess() {
      return errorCode == 0;
    }

    public int getErrorCode() {
      return errorCode;
    }

    public String getErrorMessage() {
      return errorMessage;
    }

    public String getResultMessage() {
      return resultMessage;
    }

    public String getOrderId() {
      return orderId;
    }

    public AlipayInfo getAlipayInfo() {
      return alipayInfo;
    }

    public WeixinPayInfo getWeixinPayInfo() {
      return weixinPayInfo;
    }
  }

  public static class AlipayInfo {
    String status;
    String orderInfo;

    AlipayInfo(JSONObject json) {
      this.status = json.optString("status");
      this.orderInfo = json.optString("order_info");
    }

    public String getStatus() {
      return status;
    }

    public String getOrderInfo() {
      return orderInfo;
    }
  }

  public static class WeixinPayInfo {
    String status;
    String transId;
    String appId;
    String payChannel;

    WeixinPayInfo(JSONObject json) {
      this.status = json.optString("status");
      this.transId = json.optString("trans_id");
      this.appId = json.optString("app_id");
      this.payChannel = json.optString("pay_channel");
    }

    public String getStatus() {
      return status;
    }

    public String getTransId() {
      return transId;
    }

    public String getAppId() {
      return appId;
    }

    public String getPayChannel() {
      return payChannel;
    }
  }

  public static void placeOrder(Activity activity, String payType, String userdata,
                                String channel, final OrderCallback callback) {
    // The three values go as form fields; a null one is sent empty.
    Map<String, String> params = new HashMap<String, String>();
    params.put("pay_type", payType);
    params.put("userdata", userdata);
    params.put("channel", channel);
    HttpTasks.postAsync("/wukong/order", params, new JsonResponseHandler() {
      public void onResponse(int errCode, String msg, JSONObject json) {
        // When errCode is 0, post returned a parsed object, so json is present; transport codes -1
        // and -2 both become -1 here, keeping only the message.
        callback.onResult(errCode == 0 ? new OrderResult(json) : new OrderResult(-1, msg));
      }
    });
  }
}
