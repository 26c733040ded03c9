/*
 * Tests the Wukong payment channels (AlipayPayment, WeixinPayment and PayStatusChecker) against a
 * LocalServer that answers /wukong/order and /wukong/pay_status with the same per-call reply. A
 * listener logs order start, order end and the final "status|id|message"; pay ends either on that
 * result or on a toast, and check counts the status polls. PayTask and IAppPay results are reset
 * after each test.
 */
package com.qihoo.gamecenter.sdk.wukong.pay.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.dm.cyzz.qihu.LocalServer;
import com.iapppay.sdk.main.IAppPay;
import com.qihoo.gamecenter.sdk.common.net.HttpTasks;
import com.qihoo.gamecenter.sdk.wukong.pay.PayView;

import java.net.URLEncoder;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WukongPayTest {
  static final String ALI = "{'error_code':0,'order_id':'W1','alipay_info':{'status':'success','order_info':'i'}}";
  /**
   * %s is filled with an optional pay_channel field, or with nothing.
   */
  static final String WX = "{'error_code':0,'order_id':'W2','weixin_pay_info':{'status':'S','trans_id':'T9'%s}}";
  LocalServer server;
  Activity act = Robolectric.setupActivity(Activity.class);
  volatile String answer;
  StringBuilder log;
  PayView.PayListener listener = new PayView.PayListener() {
    public void onOrderStart() { log.append("start;"); }
    public void onOrderFinished(boolean f, String m) { log.append("order;"); }
    // The "|" written only here is what pay waits for as the sign of a finished payment.
    public void onPayResult(PayView.PayStatus s, String id, String m) { log.append(s + "|" + id + "|" + m); }
  };

  @Before
  public void setUp() throws Exception {
    server = new LocalServer();
    // Single quotes are turned into double quotes so the body is strict JSON; one handler serves
    // both paths, so every request gets whatever answer holds at that moment.
    LocalServer.Handler h = (r, ex) -> LocalServer.send(ex, 200, answer.replace('\'', '"').getBytes("UTF-8"));
    server.handle("/wukong/order", h).handle("/wukong/pay_status", h);
    System.setProperty(HttpTasks.SERVER, server.url(""));
  }

  @After
  public void tearDown() {
    server.close();
    System.clearProperty(HttpTasks.SERVER);
    PayTask.setResult(null);
    IAppPay.setResult(2, null, "支付取消");
  }

  String pay(boolean ali, String order) {
    answer = order;
    log = new StringBuilder();
    // Resetting toasts makes shownToastCount count only what this call shows; when a toast appears
    // its text is returned in place of the log, as with "5, 余额不足" for error_code 5.
    ShadowToast.reset();
    if (ali) new AlipayPayment().pay(act, "1", "u", listener);
    else new WeixinPayment().pay(act, "1", "u", listener);
    LocalServer.waitFor(() -> log.indexOf("|") > 0 || ShadowToast.shownToastCount() > 0);
    return ShadowToast.shownToastCount() > 0 ? ShadowToast.getTextOfLatestToast() : log.toString();
  }

  String check(String status) {
    answer = status;
    log = new StringBuilder();
    // Clearing the request list makes the counts below, and the size assert in statusRules, cover
    // only this check.
    server.requests.clear();
    new PayStatusChecker().checkStatus(act, "W3", listener);
    // Waits for each of up to five status requests in turn, idling the looper so delayed polls get
    // to run; any logged result ends each wait early.
    for (int i = 1; i <= 5; i++) {
      int n = i;
      LocalServer.waitFor(() -> server.requests.size() >= n || log.length() > 0);
    }
    LocalServer.waitFor(() -> log.length() > 0);
    return log.toString();
  }

  @Test
  public void alipayPays() {
    PayTask.setResult("resultStatus={9000};memo={};result={success=\"true\"}");
    assertEquals("start;order;LOCAL_SUCCESS|W1|支付成功", pay(true, ALI));
    // The Alipay order is expected to be posted with channel=zfb.
    assertTrue(server.requests.get(0).body.contains("channel=zfb"));
  }

  @Test
  public void alipayRules() {
    PayTask.setResult("resultStatus={8000};memo={};result={}");
    assertEquals("start;order;LOCAL_SUCCESS|W1|支付结果确认中", pay(true, ALI));
    PayTask.setResult(null);
    // A null PayTask result is expected to count as a cancelled payment, and an empty one as a
    // failure.
    assertEquals("start;order;FAILURE||用户取消支付", pay(true, ALI));
    PayTask.setResult("");
    assertEquals("start;order;FAILURE||支付失败，请稍后重试", pay(true, ALI));
    assertEquals("5, 余额不足", pay(true, "{'error_code':5,'error_message':'余额不足'}"));
    // error_code 0 with a result_message and no alipay_info is expected to fail with that message
    // as text.
    assertEquals("start;order;FAILURE||维护中", pay(true, "{'error_code':0,'order_id':'W1','result_message':'维护中'}"));
    assertEquals("start;order;ORDER_FAILURE||下单失败，请重新尝试", pay(true, "{'error_code':0,'alipay_info':{'status':'no'}}"));
  }

  @Test
  public void weixinPays() {
    IAppPay.setResult(4, null, "");
    assertEquals("start;order;LOCAL_SUCCESS|W2|支付进行中", pay(false, String.format(WX, ",'pay_channel':'IPAY_WEIXIN'")));
    assertTrue(IAppPay.getLastParams().startsWith("transid=T9&"));
    assertTrue(server.requests.get(0).body.contains("channel=weixin"));
  }

  @Test
  public void weixinRules() {
    assertEquals("start;order;FAILURE||支付取消", pay(false, String.format(WX, "")));
    // Any pay_channel other than IPAY_WEIXIN is expected to fail with the order id kept.
    assertEquals("start;order;FAILURE|W2|暂不支持其他通道支付", pay(false, String.format(WX, ",'pay_channel':'HEEPAY_WEIXIN'")));
    assertEquals("start;order;FAILURE||拒绝", pay(false, "{'error_code':0,'order_id':'W2','error_message':'拒绝','weixin_pay_info':{'status':'F'}}"));
    assertEquals("start;order;ORDER_FAILURE||下单失败，请重新尝试", pay(false, "{'error_code':0,'weixin_pay_info':{'status':'F'}}"));
  }

  @Test
  public void weixinSignatureRules() throws Exception {
    // The transdata is signed with a freshly generated key, so it can never pass the signature
    // check; RSA, a null result and MD5 signtype must all end in the same failure.
    String data = "{\"transid\":\"T9\",\"result\":0}";
    Signature s = Signature.getInstance("SHA1withRSA");
    s.initSign(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
    s.update(data.getBytes("UTF-8"));
    String signed = "transdata=" + URLEncoder.encode(data, "UTF-8") + "&sign="
        + URLEncoder.encode(Base64.getEncoder().encodeToString(s.sign()), "UTF-8") + "&signtype=";
    for (String value : new String[] {signed + "RSA", null, signed + "MD5"}) {
      IAppPay.setResult(0, value, "");
      assertEquals("start;order;FAILURE||支付失败，请稍后重试", pay(false, String.format(WX, "")));
    }
  }

  @Test
  public void statusChecks() {
    // Status "1" is expected to give SUCCESS with the status text as message.
    assertEquals("SUCCESS|W3|1", check("{'error_code':0,'status_info':{'status':'1','order_id':'W3'}}"));
  }

  @Test
  public void statusRules() {
    assertEquals("FAILURE|W3|充值失败", check("{'error_code':0,'status_info':{'status':'2','order_id':'W3'}}"));
    assertEquals("FAILURE||5, 订单不存在", check("{'error_code':5,'error_message':'订单不存在'}"));
    assertEquals("FAILURE|W3|充值失败", check("{'error_code':0,'status_info':{'status':'0','order_id':'W3'}}"));
    // Status "0" is expected to keep polling and end in FAILURE after five requests, all counted
    // since the last clear.
    assertEquals(5, server.requests.size());
  }
}
