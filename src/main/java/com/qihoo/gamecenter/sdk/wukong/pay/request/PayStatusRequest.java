/*
 * Asks /wukong/pay_status for an order's state and returns a StatusResult on the main thread.
 * Transport failures become code -1 with the transport message; a server answer is parsed, with an
 * optional status_info block.
 */
package com.qihoo.gamecenter.sdk.wukong.pay.request;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.common.net.HttpTasks;
import com.qihoo.gamecenter.sdk.common.net.JsonResponseHandler;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PayStatusRequest {

  public interface StatusCallback {
    void onResult(StatusResult ret);
  }

  public static class StatusResult {
    int errorCode;
    String errorMessage;
    StatusInfo statusInfo;

    /**
     * Transport-failure result; statusInfo stays null.
     */
    StatusResult(int errorCode, String errorMessage) {
      this.errorCode = errorCode;
      this.errorMessage = errorMessage;
    }

    StatusResult(JSONObject json) {
      // A missing error_code reads as -1, so such an answer counts as a failure.
      this.errorCode = json.optInt("error_code", -1);
      this.errorMessage = json.optString("error_message");
      // Without a status_info object, getStatusInfo returns null.
      JSONObject info = json.optJSONObject("status_info");
      if (info != null) {
        this.statusInfo = new StatusInfo(info);
      }
    }

    public boolean isSuccess() {
      return errorCode == 0;
    }

    public int getErrorCode() {
      return errorCode;
    }

    public String getErrorMessage() {
      return errorMessage;
    }

    public StatusInfo getStatusInfo() {
      return statusInfo;
    }
  }

  public static class StatusInfo {
    String status;
    String orderId;

    StatusInfo(JSONObject json) {
      // Missing fields read as "".
      this.status = json.optString("status");
      this.orderId = json.optString("order_id");
    }

    public String getStatus() {
      return status;
    }

    public String getOrderId() {
      return orderId;
    }
  }

  public static void query(Activity activity, String orderId, final StatusCallback callback) {
    Map<String, String> params = new HashMap<String, String>();
    // A null order id is sent as an empty field.
    params.put("order_id", orderId);
    HttpTasks.postAsync("/wukong/pay_status", params, new JsonResponseHandler() {
      public void onResponse(int errCode, String msg, JSONObject json) {
        // Transport codes -1 and -2 both become -1 here, keeping only the message.
        callback.onResult(errCode == 0 ? new StatusResult(json) : new StatusResult(-1, msg));
      }
    });
  }
}
