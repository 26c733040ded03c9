/*
 * Declares the pay-view result states and the listener that hears order start, order end and the
 * final pay result.
 */
package com.qihoo.gamecenter.sdk.wukong.pay;

public class PayView {

  public enum PayStatus {
    SUCCESS, LOCAL_SUCCESS, FAILURE, ORDER_FAILURE
  }

  public interface PayListener {
    void onOrderStart();

    void onOrderFinished(boolean finished, String msg);

    void onPayResult(PayStatus status, String orderId, String msg);
  }
}
