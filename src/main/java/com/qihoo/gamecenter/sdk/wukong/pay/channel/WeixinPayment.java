/*
 * Places an order for the "weixin" channel through OrderRequest and, when the server returns
 * status "S", starts the IAppPay checkout from the order's transid. IAppPay answers through
 * payCallback with a result code and, on success, a signed transdata string. The callback splits
 * that string, URL-decodes its parts and checks an RSA signature against an embedded public key
 * before it reports LOCAL_SUCCESS. The activity and listener stored by pay, and tradeNo from the
 * placed order, are read by every later callback.
 */
package com.qihoo.gamecenter.sdk.wukong.pay.channel;

import android.app.Activity;
import android.text.TextUtils;

import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPay;
import com.iapppay.utils.RSAHelper;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.wukong.log.LogUtil;
import com.qihoo.gamecenter.sdk.wukong.pay.PayView;
import com.qihoo.gamecenter.sdk.wukong.pay.request.OrderRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

public class WeixinPayment {

  Activity activity;
  PayView.PayListener payListener;
  boolean paying = false;
  String tradeNo = null;

  public void pay(Activity activity, String payType, String userdata, PayView.PayListener callback) {
    this.activity = activity;
    this.payListener = callback;
    payListener.onOrderStart();
    OrderRequest.placeOrder(activity, payType, userdata,
            "weixin", new OrderRequest.OrderCallback() {
              @Override
              public void onResult(OrderRequest.OrderResult orderResult) {
                // Always reported before the branch, whether the order succeeded or not.
                payListener.onOrderFinished(true, "");
                // A failed order is only toasted and logged; the listener gets no onPayResult in
                // this path.
                if (!orderResult.isSuccess()) {
                  ToastUtil.show(activity, orderResult.getErrorCode() + ", " + orderResult.getErrorMessage());
                  com.qihoo.gamecenter.sdk.common.stat.StatUtil.onEventWithParams(activity,
                          "360sdk_wukong_wxpay_fail",
                          com.qihoo.gamecenter.sdk.common.stat.StatUtil.buildErrorParams(orderResult.getErrorMessage()));
                } else {
                  tradeNo = orderResult.getOrderId();
                  onOrderResult(orderResult);
                }

              }
            });
  }

  /**
   * A null result gives ORDER_FAILURE, and a result without WeChat pay info gives FAILURE carrying
   * the server's result message.
   */
  public void onOrderResult(OrderRequest.OrderResult orderResult) {
    if (!paying) {
      if (orderResult == null) {
        payListener.onPayResult(PayView.PayStatus.ORDER_FAILURE, "", "下单失败，请重新尝试");
        com.qihoo.gamecenter.sdk.common.stat.StatUtil.onEventWithParams(activity,
                "360sdk_wukong_wxpay_fail",
                com.qihoo.gamecenter.sdk.common.stat.StatUtil.buildErrorParams("下单失败"));
        return;
      }

      OrderRequest.WeixinPayInfo wxPayInfo = orderResult.getWeixinPayInfo();
      if (wxPayInfo == null) {
        payListener.onPayResult(PayView.PayStatus.FAILURE, "", orderResult.getResultMessage());
        com.qihoo.gamecenter.sdk.common.stat.StatUtil.onEventWithParams(activity,
                "360sdk_wukong_wxpay_fail",
                com.qihoo.gamecenter.sdk.common.stat.StatUtil.buildErrorParams(orderResult.getResultMessage()));
        return;
      }

      String errno = wxPayInfo.getStatus();
      // 仅仅在服务端下单成功时调起支付
      if ("S".equals(errno)) {
        LogUtil.debug("WeixinPay", "调用微信支付");
        String transid = wxPayInfo.getTransId();
        wxPayInfo.getAppId();
        String payChannel = wxPayInfo.getPayChannel();
        // Builds the order string that IAppPay.startPay takes from the server transid and a fixed
        // appid parameter.
        String signString = "transid=" + transid + "&appid=YOUR_IAPPPAY_APP_ID";
        // An empty channel or IPAY_WEIXIN starts IAppPay with request code 403, and HEEPAY_WEIXIN
        // is reported as an unsupported channel; any other channel value starts nothing.
        if (!TextUtils.isEmpty(payChannel)) {
          if (payChannel.equals("IPAY_WEIXIN")) {
            IAppPay.startPay(activity, signString, payCallback, 403);
          } else if (payChannel.equals("HEEPAY_WEIXIN")) {
            payListener.onPayResult(PayView.PayStatus.FAILURE, tradeNo, "暂不支持其他通道支付");
          }
        } else {
          IAppPay.startPay(activity, signString, payCallback, 403);
        }
      } else {
        // An empty tradeNo means the order itself failed; otherwise the order result's error
        // message is passed on as a FAILURE.
        if (TextUtils.isEmpty(tradeNo)) {
          payListener.onPayResult(PayView.PayStatus.ORDER_FAILURE, "", "下单失败，请重新尝试");
          com.qihoo.gamecenter.sdk.common.stat.StatUtil.onEventWithParams(activity,
                  "360sdk_wukong_wxpay_fail",
                  com.qihoo.gamecenter.sdk.common.stat.StatUtil.buildErrorParams("下单失败，请重新尝试"));
        } else {
          payListener.onPayResult(PayView.PayStatus.FAILURE, "", orderResult.getErrorMessage());
          com.qihoo.gamecenter.sdk.common.stat.StatUtil.onEventWithParams(activity,
                  "360sdk_wukong_wxpay_fail",
                  com.qihoo.gamecenter.sdk.common.stat.StatUtil.buildErrorParams(orderResult.getErrorMessage()));
        }
      }
    }

  }

  /**
   * Handles IAppPay result codes: 0 needs signature verification, 4 means the payment is still in
   * progress and is reported as LOCAL_SUCCESS, and every other code is a failure carrying
   * resultInfo.
   */
  IPayResultCallback payCallback = new IPayResultCallback() {
    public void onPayResult(int resultCode, String signvalue, String resultInfo) {
      switch (resultCode) {
        case 0: // 成功,需要验证签名
          onSignedResult(signvalue);
          break;
        case 4: // 未知,支付进行中
          if (payListener != null) {
            payListener.onPayResult(PayView.PayStatus.LOCAL_SUCCESS, tradeNo, "支付进行中");
          }
          break;
        default:
          reportFailure(resultCode, resultInfo);
          break;
      }
      LogUtil.debug("WeixinPay", "requestCode:" + resultCode +
              ",signvalue:" + signvalue +
              ",resultInfo:" + resultInfo);
    }

    private void onSignedResult(String signValue) {
      LogUtil.debug("WeixinPay", "sign = " + signValue);
      // A success code without a signature string is treated as a failed verification.
      if (TextUtils.isEmpty(signValue)) {
        LogUtil.debug("WeixinPay", "pay success,but it's signValue is null");
        // 验签失败
        if (payListener != null) {
          payListener.onPayResult(PayView.PayStatus.FAILURE, "", "支付失败，请稍后重试");
          com.qihoo.gamecenter.sdk.common.stat.StatUtil.onEventWithParams(
                  activity, "360sdk_wukong_wxpay_fail",
                  com.qihoo.gamecenter.sdk.common.stat.StatUtil.buildErrorParams("没有签名"));
        }
      } else {
        boolean verifySuc = true;
        try {
          // Any exception thrown while parsing or verifying counts as failure, for example the
          // substring error raised when "&sign=" is absent.
          verifySuc = verifySignature(signValue);
        } catch (Exception e) {
          verifySuc = false;
        }

        if (verifySuc) {
          if (payListener != null) {
            payListener.onPayResult(PayView.PayStatus.LOCAL_SUCCESS, tradeNo, "");
            com.qihoo.gamecenter.sdk.common.stat.StatUtil.onEvent(activity,
                    "360sdk_wukong_wxpay_success");
          }
        } else {
          // 验签失败
          if (payListener != null) {
            payListener.onPayResult(PayView.PayStatus.FAILURE, "", "支付失败，请稍后重试");
            com.qihoo.gamecenter.sdk.common.stat.StatUtil.onEventWithParams(activity,
                    "360sdk_wukong_wxpay_fail",
                    com.qihoo.gamecenter.sdk.common.stat.StatUtil
                            .buildErrorParams("pay success,sign error"));
          }
        }
      }
    }

    // Expects "transdata=<data>&sign=<sign>&signtype=<type>", with the transdata prefix at the
    // very start: "transdata=a%3D1&sign=xyz&signtype=RSA" gives data "a=1", sign "xyz" and type
    // "RSA".
    private boolean verifySignature(String signValue)
            throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, SignatureException,
            InvalidKeySpecException {
      boolean isValide = true;
      // split data and sign
      int lastindex = signValue.indexOf("&sign=");
      String prefix = "transdata=";
      String data = signValue.substring(prefix.length(), lastindex);
      // The data must be decoded before verification, because the signature covers the decoded
      // text.
      data = URLDecoder.decode(data);
      // split sign and sign_type
      int typeIndex = signValue.indexOf("&signtype=");
      prefix = "&sign=";
      String sign = signValue.substring(lastindex + prefix.length(), typeIndex);
      sign = URLDecoder.decode(sign);
      // sign_type
      prefix = "&signtype=";
      String signType = signValue.substring(typeIndex + prefix.length());
      // 使用 URL 将用于传送参数的字符串进行解码。必须解码，否则验签会失败,然后RSA验签
      if (!signType.equals("RSA") || !RSAHelper.verify(data,
              "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCk/d5/LVLLX//7bd/sQmPnmqKhBGrMivsxeuZ6K2La2/bQXB+3nxQ4JCS1uYfhyxEhaP/ZLoJHK+x9mjY/l//T8sSqiD4eoHJ91GweZrzKMXd2t0hd/cCVc0inH0VQzArkke95dDNU2tZ9Q2SiOpm5AjzS7706GBXdnTeQ7vhw8QIDAQAB",
              sign)) {
        LogUtil.debug("WeixinPay", "wrong type");
        isValide = false;
      }
      return isValide;
    }

    // Reports FAILURE with IAppPay's own result text; the numeric code only reaches the log.
    private void reportFailure(int errorcode, String msg) {
      LogUtil.debug("WeixinPay", "failure pay, callback cp errorinfo : "
              + errorcode + "," + msg);
      if (payListener != null) {
        payListener.onPayResult(PayView.PayStatus.FAILURE, "", msg);

        com.qihoo.gamecenter.sdk.common.stat.StatUtil.onEventWithParams(
                activity, "360sdk_wukong_wxpay_fail",
                com.qihoo.gamecenter.sdk.common.stat.StatUtil.buildErrorParams(msg));
      }
    }

  };

}
