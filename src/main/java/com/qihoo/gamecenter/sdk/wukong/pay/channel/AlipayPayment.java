/*
 * Places an order for the "zfb" channel through OrderRequest, then runs the Alipay PayTask on a
 * background thread with the server's order string and parses the synchronous reply on the
 * handler. pay stores the activity and listener that every later callback reads, and tradeNo keeps
 * the server order id that success results report. The paying flag stops onOrderResult from
 * launching a second PayTask until the handler has received the reply. Every outcome reaches the
 * listener through onPayResult, and most failures also log a stat event.
 */
package com.qihoo.gamecenter.sdk.wukong.pay.channel;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.wukong.log.LogUtil;
import com.qihoo.gamecenter.sdk.wukong.pay.PayView;
import com.qihoo.gamecenter.sdk.wukong.pay.request.OrderRequest;

import java.util.HashMap;
import java.util.Map;

public class AlipayPayment {

  Activity activity;
  PayView.PayListener payListener;
  /**
   * Set just before the payment thread starts and cleared only when the handler gets message 2;
   * while it is true, onOrderResult does nothing.
   */
  boolean paying = false;
  /**
   * Order id from a successful placeOrder; it is returned to the listener on success and, when
   * empty, makes onOrderResult report ORDER_FAILURE instead of FAILURE.
   */
  String tradeNo = null;

  /**
   * Maps Alipay resultStatus codes to listener messages; a code not listed here yields a null
   * message in the failure branch.
   */
  static final Map resultMessages = new HashMap();
  static {
    resultMessages.put("9000", "支付成功");
    resultMessages.put("8000", "支付结果确认中");
    resultMessages.put("4000", "系统异常");
    resultMessages.put("4001", "数据格式不正确");
    resultMessages.put("6001", "用户取消支付");
  }

  public void pay(Activity activity, String payType, String userdata, PayView.PayListener callback) {
    this.activity = activity;
    this.payListener = callback;
    payListener.onOrderStart();
    OrderRequest.placeOrder(activity, payType, userdata,
            "zfb", new OrderRequest.OrderCallback() {
              @Override
              public void onResult(OrderRequest.OrderResult orderResult) {
                // Reported before the branch, so the listener always hears that ordering finished,
                // even when the order failed.
                payListener.onOrderFinished(true, "");
                if (orderResult.isSuccess()) {
                  tradeNo = orderResult.getOrderId();
                  onOrderResult(orderResult);
                } else {
                  // An order failure is only toasted and logged; the listener receives no
                  // onPayResult in this path.
                  ToastUtil.show(activity, orderResult.getErrorCode()
                          + ", " + orderResult.getErrorMessage());
                  com.qihoo.gamecenter.sdk.common.stat.StatUtil.onEventWithParams(activity,
                          "360sdk_wukong_alipay_fail",
                          com.qihoo.gamecenter.sdk.common.stat.StatUtil
                                  .buildErrorParams(orderResult.getErrorMessage()));
                }

              }
            });
  }

  /**
   * Created with the no-argument constructor, so it runs on the looper of the thread that
   * constructs this object; message 2 carries the raw PayTask result string.
   */
  Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 2: {
          // Cleared first, so a new payment can start later even though the empty-result branch
          // below returns early.
          paying = false;
          String ret = (String) msg.obj;
          if (TextUtils.isEmpty(ret)) {
            if (payListener != null) {
              payListener.onPayResult(PayView.PayStatus.FAILURE, "", "支付失败，请稍后重试"
              );
            }

            com.qihoo.gamecenter.sdk.common.stat.StatUtil.onEventWithParams(
                    activity, "360sdk_wukong_alipay_fail",
                    com.qihoo.gamecenter.sdk.common.stat.StatUtil.buildErrorParams("支付宝返回信息为空"));
            return;
          }
          LogUtil.debug("AliPay", "strRet:", ret);

          // Takes the text between "resultStatus={" and "};", so "resultStatus={9000};memo={}"
          // gives "9000"; without the marker, status keeps the marker text, matches no code and
          // falls into the failure branch.
          String status = "resultStatus={";
          int index1 = ret.indexOf(status);
          if (index1 > -1) {
            int start = index1 + status.length();
            int end = ret.indexOf("};", start);
            status = ret.substring(start, end);
            LogUtil.debug("AliPay", "支付宝支付接口通知statusCode:" + status);
          }
          String orderId = "out_trade_no=\"";
          index1 = ret.indexOf(orderId);
          if (index1 > -1) {
            int start = index1 + orderId.length();
            int end = ret.indexOf("\"", start);
            orderId = ret.substring(start, end);
          }
          // Code 9000 also needs success="true" inside the result, for example success="true"
          // gives "true"; the listener hears LOCAL_SUCCESS only then.
          if (status.equals("9000")) {
            // success
            String success = "success=\"";
            int start = ret.indexOf(success);
            if (start > -1) {
              start += success.length();
              int end = ret.indexOf("\"", start);
              success = ret.substring(start, end);
            }

            LogUtil.debug("AliPay", "success = ", success);
            if (success.equalsIgnoreCase("true")) {
              if (payListener != null) {
                payListener.onPayResult(PayView.PayStatus.LOCAL_SUCCESS, tradeNo,
                        (String) resultMessages.get("9000"));

                com.qihoo.gamecenter.sdk.common.stat.StatUtil.onEvent(activity,
                        "360sdk_wukong_alipay_success");
              }
            }
          } else if (status.equals("8000")) {
            // result still being confirmed

            if (payListener != null) {
              // A pending confirmation is reported as LOCAL_SUCCESS with tradeNo, the same way a
              // confirmed success is.
              payListener.onPayResult(PayView.PayStatus.LOCAL_SUCCESS, tradeNo,
                      (String) resultMessages.get("8000"));
            }
          } else {
            // failure
            if (payListener != null) {
              // All remaining codes, such as 4000, 4001 and 6001 for a user cancel, become FAILURE
              // with an empty order id.
              payListener.onPayResult(PayView.PayStatus.FAILURE, "",
                      (String) resultMessages.get(status));

              com.qihoo.gamecenter.sdk.common.stat.StatUtil.onEventWithParams(activity,
                      "360sdk_wukong_alipay_fail",
                      com.qihoo.gamecenter.sdk.common.stat.StatUtil.buildErrorParams((String) resultMessages.get(status)));
            }

          }
          break;
        }
        default:
          break;
      }
    }
  };

  /**
   * Runs only while no payment is in flight: a null result gives ORDER_FAILURE, and a result
   * without Alipay info gives FAILURE with the server's result message.
   */
  public void onOrderResult(OrderRequest.OrderResult orderResult) {
    if (!paying) {
      if (orderResult == null) {
        payListener.onPayResult(PayView.PayStatus.ORDER_FAILURE, "", "下单失败，请重新尝试"
        );
        com.qihoo.gamecenter.sdk.common.stat.StatUtil.onEventWithParams(activity,
                "360sdk_wukong_alipay_fail",
                com.qihoo.gamecenter.sdk.common.stat.StatUtil.buildErrorParams("下单失败"));
        return;
      }
      OrderRequest.AlipayInfo aliPayInfo = orderResult.getAlipayInfo();
      if (aliPayInfo == null) {
        payListener.onPayResult(PayView.PayStatus.FAILURE, "", orderResult.getResultMessage());
        com.qihoo.gamecenter.sdk.common.stat.StatUtil.onEventWithParams(activity,
                "360sdk_wukong_alipay_fail",
                com.qihoo.gamecenter.sdk.common.stat.StatUtil.buildErrorParams(orderResult.getResultMessage()));
        return;
      }

      String errno = aliPayInfo.getStatus();
      final String strRet = aliPayInfo.getOrderInfo();
      // 仅仅在服务端下单成功时弹出支付宝界面
      if ("success".equals(errno) && !TextUtils.isEmpty(strRet)) {
        paying = true;
        // PayTask.pay blocks until the user finishes, so it runs off the handler's thread and
        // posts its result back as message 2.
        Thread thread = new Thread() {
          public void run() {
            handler.sendEmptyMessageDelayed(1, 1000);

            PayTask aliPay = new PayTask(activity);
            String result = aliPay.pay(strRet);
            LogUtil.debug("AliPay", "alipay_result:" + result);

            // 得到同步返回的结果
            Message msg = new Message();
            msg.what = 2;
            msg.obj = result;
            handler.sendMessage(msg);
          }
        };

        thread.start();
      } else if (TextUtils.isEmpty(tradeNo)) {
        payListener.onPayResult(PayView.PayStatus.ORDER_FAILURE, "", "下单失败，请重新尝试"
        );
        com.qihoo.gamecenter.sdk.common.stat.StatUtil.onEventWithParams(activity,
                "360sdk_wukong_alipay_fail",
                com.qihoo.gamecenter.sdk.common.stat.StatUtil.buildErrorParams("下单失败，请重新尝试"));
      } else {
        payListener.onPayResult(PayView.PayStatus.FAILURE, "", strRet);
        com.qihoo.gamecenter.sdk.common.stat.StatUtil.onEventWithParams(activity,
                "360sdk_wukong_alipay_fail",
                com.qihoo.gamecenter.sdk.common.stat.StatUtil.buildErrorParams(strRet));
      }
    }

  }
}
