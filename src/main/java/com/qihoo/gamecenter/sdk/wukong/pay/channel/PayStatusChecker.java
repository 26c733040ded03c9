/*
 * Polls the server for an order's payment status through PayStatusRequest, waiting three seconds
 * before each query. onQueryResult calls checkStatus again while the status is 0, reusing the
 * activity and listener that checkStatus stored. checkCount is only ever incremented, so a reused
 * instance carries its earlier count into the next order.
 */
package com.qihoo.gamecenter.sdk.wukong.pay.channel;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.common.stat.StatUtil;
import com.qihoo.gamecenter.sdk.wukong.log.LogUtil;
import com.qihoo.gamecenter.sdk.wukong.pay.PayView;
import com.qihoo.gamecenter.sdk.wukong.pay.request.PayStatusRequest;
import com.qihoo.stat.QHStatDo;

public class PayStatusChecker {

  private Activity activity;
  PayView.PayListener payListener;

  private int checkCount = 0;

  public void checkStatus(Activity activity, String orderId, PayView.PayListener callback) {
    this.activity = activity;
    this.payListener = callback;
    try {
      // Blocks the calling thread for three seconds before every query; an interruption is only
      // logged and the query still runs.
      Thread.sleep(3000);
    } catch (Exception e) {
      LogUtil.debug("CheckPayStatus", e.toString());
    }
    PayStatusRequest.query(activity, orderId, new PayStatusRequest.StatusCallback() {

      @Override
      public void onResult(PayStatusRequest.StatusResult ret) {
        if (ret.isSuccess()) {
          onQueryResult(ret);
        } else {
          payListener.onPayResult(PayView.PayStatus.FAILURE, "", ret.getErrorCode() + ", " + ret.getErrorMessage());
          QHStatDo.event(
                  "360sdk_wukong_wxpay_fail",
                  StatUtil.buildErrorParams(ret.getErrorMessage()));
        }
      }

    });
  }

  public void onQueryResult(PayStatusRequest.StatusResult ret) {
    checkCount++;
    PayStatusRequest.StatusInfo payInfo = ret.getStatusInfo();
    String shouldUpgradeOrderAgain = payInfo.getStatus();
    String orderId = payInfo.getOrderId();
    // The status text must be numeric: 0 retries until the fifth answer, where checkCount reaches
    // 5 and reports FAILURE; 1 reports SUCCESS with the status text as its message; any other
    // value fails.
    switch (Integer.parseInt(shouldUpgradeOrderAgain)) {
      case 0: // wait to check again
        if (checkCount < 5) {
          checkStatus(activity, orderId, payListener);
        } else {
          payListener.onPayResult(PayView.PayStatus.FAILURE, orderId, "充值失败");
        }
        break;
      case 1: // process normal
        payListener.onPayResult(PayView.PayStatus.SUCCESS, orderId, shouldUpgradeOrderAgain);
        break;
      default:
        payListener.onPayResult(PayView.PayStatus.FAILURE, orderId, "充值失败");
        break;
    }
  }

}
