/*
 * Wraps the game-center SDK's Matrix entry point in a lazily created singleton that MessageHandler
 * calls for login, the account center, payment and token checks. Each flow builds an Intent
 * carrying a function_code extra and option extras, then hands it to Matrix.execute or
 * Matrix.invokeActivity with a callback object built around this manager. State in static fields
 * is shared through the singleton: params and cachedData are reset by every login, account-center
 * and clearSession call, and the loginAllowed and refreshAllowed flags decide whether payment may
 * open. Payment data arrives as one string, which ParamUtil reads key by key to build the payment
 * bundle.
 */
package org.cocos2dx.lua;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.dm.cyzz.qihu.R;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.demosp.payment.QihooPayInfo;
import com.qihoo.gamecenter.sdk.demosp.utils.ProgressUtil;
import com.qihoo.gamecenter.sdk.demosp.utils.QihooUserInfoTask;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.app.util.ParamUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class SdkManager
{
    /**
     * This field is created in getInstance, so it is null until the first getInstance call. It is
     * cleared at the start of each login or account-center flow and serialized by toJsonParams.
     */
    static HashMap<Object,Object> params = null;
    private static String cachedData = "";
    protected static boolean paymentPending = false;
    /**
     * invokePayment opens the payment screen only when both flags are true. fetchUserInfo sets
     * both back to true.
     */
    protected static boolean loginAllowed = true;
    protected static boolean refreshAllowed = true;
    private static SdkManager instance = null;
    /**
     * Read by payment, token checks and user-info requests. No method of this class assigns it, so
     * it stays null until it is set from outside the class.
     */
    protected String accessToken = null;

    /**
     * Each callback receives a reference to this manager. loginCallback serves both the login flow
     * and the account center.
     */
    IDispatcherCallback loginCallback = new LoginResultCallback(this);
    protected IDispatcherCallback payCallback = new PayResultCallback(this);
    private IDispatcherCallback accountCallback = new WhichCheckCallback(this);

    public static SdkManager getInstance()
    {
        // Lazy creation also builds params and resets cachedData, so both are prepared only
        // through this method.
        if(instance == null)
        {
            instance = new SdkManager();
            params = new HashMap<>();
            cachedData = "";
        }
        return instance;
    }
    public void initSdk(AppActivity activity)
    {
        Matrix.init(activity);
    }
    public void startLogin()
    {
        // Session data is cleared before the login UI opens, so data from an earlier login cannot
        // be read while the new one runs.
        params.clear();
        cachedData = "";
        Intent intent = buildContainerIntent(false);
        // Login uses Matrix.execute with the container intent. The account center uses
        // Matrix.invokeActivity with the same callback.
        Matrix.execute(AppActivity.instance, intent, loginCallback);
    }

    final void fetchUserInfo()
    {
        // Both payment flags are set again as soon as a user-info fetch starts, before its result
        // is known.
        loginAllowed = true;
        refreshAllowed = true;
        QihooUserInfoTask userInfoTask = QihooUserInfoTask.newInstance();
        // The cancel listener is given the running task and the result listener is given the
        // dialog, which links the dialog to the request.
        ProgressDialog progressDialog = ProgressUtil.show(AppActivity.instance, R.string.get_user_title, R.string.get_user_message, new UserInfoCancelListener(this, userInfoTask));
        String appKey = Matrix.getAppKey(AppActivity.instance);
        // The request sends the current accessToken field and the app key that Matrix returns for
        // the activity.
        userInfoTask.doRequest(AppActivity.instance, accessToken, appKey, new UserInfoListener(this, progressDialog));
    }

    /**
     * Clears the session data in the same way as startLogin, then opens the account center.
     */
    public void openAccountCenter()
    {
        params.clear();
        cachedData = "";
        invokeUserCenter();
    }
    public void clearSession()
    {
        params.clear();
        cachedData = "";
    }
    public boolean isSdkActive()
    {
        return false;
    }
    public String getChannelName()
    {
        return "";
    }
    public String toJsonParams()
    {
        // Puts a fixed app_id into the shared params on every call, overwriting any earlier value
        // under that key, then serializes the whole map with fastjson.
        params.put("app_id", 1297305671);
        return JSON.toJSONString(params);
    }

    public void handlePaymentMessage(Message msg)
    {
        invokePayment((String) msg.obj, true);
    }

    protected void invokePayment(String data, boolean dump)
    {
        // When either flag is false, Lua handler 3001 is sent the same refresh string and payment
        // does not open, so the handler cannot tell which flag failed.
        if(!loginAllowed)
            AppActivity.instance.callLuaFunction(3001, "LoginDataRefesh");
        else if(!refreshAllowed)
            AppActivity.instance.callLuaFunction(3001, "LoginDataRefesh");
        else
        {
            // function_code and the background picture are added on top of the bundle extras that
            // buildPayIntent has already set.
            Intent payIntent = buildPayIntent(data);
            payIntent.putExtra("function_code", 1025);
            payIntent.putExtra("ui_background_picture_in_assets", "qihu_null_bg.png");
            Matrix.invokeActivity(AppActivity.instance, payIntent, payCallback);
        }
    }

    /**
     * Copies the parsed payment fields into a bundle attached to an intent that names AppActivity.
     */
    protected Intent buildPayIntent(String data)
    {
        Bundle bundle = new Bundle();
        QihooPayInfo info = parsePayInfo(data);
        bundle.putBoolean("screen_orientation", false);
        bundle.putString("ui_background_picture_in_assets", "qihu_null_bg.png");
        bundle.putString("access_token", info.getAccessToken());
        bundle.putString("qihoo_user_id", info.getQihooUserId());
        bundle.putString("amount", info.getMoneyAmount());
        bundle.putString("rate", info.getExchangeRate());
        bundle.putString("product_name", info.getProductName());
        bundle.putString("product_id", info.getProductId());
        bundle.putString("notify_uri", info.getNotifyUri());
        bundle.putString("app_name", info.getAppName());
        bundle.putString("app_user_name", info.getAppUserName());
        bundle.putString("app_user_id", info.getAppUserId());
        bundle.putString("app_order_id", info.getAppOrderId());
        bundle.putString("app_ext_1", info.getAppExt1());
        bundle.putString("app_ext_2", info.getAppExt2());

        Intent intent = new Intent(AppActivity.instance, AppActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    protected QihooPayInfo parsePayInfo(String data)
    {
        // Each field is looked up by key in the raw order string. Later the role id becomes the
        // app user name and memo becomes the first extension field.
        String appUserId = ParamUtil.getValue("appUserId", data);
        String sdkUserId = ParamUtil.getValue("sdkUserId", data);
        String price = ParamUtil.getValue("price", data);
        String proName = ParamUtil.getValue("proName", data);
        String proId = ParamUtil.getValue("proId", data);
        String roleId = ParamUtil.getValue("roleId", data);
        String memo = ParamUtil.getValue("memo", data);
        String orderId = ParamUtil.getValue("orderId", data);
        // price must be a whole-number string and is multiplied by 100, so "6" becomes "600". A
        // non-numeric price throws NumberFormatException up through invokePayment and
        // handleMessage.
        String amount = String.valueOf(Integer.parseInt(price) * 100);

        QihooPayInfo qihooPayInfo = new QihooPayInfo();
        qihooPayInfo.setQihooUserId(sdkUserId);
        qihooPayInfo.setMoneyAmount(amount);
        qihooPayInfo.setExchangeRate("10");
        qihooPayInfo.setProductName(proName);
        qihooPayInfo.setProductId(proId);
        qihooPayInfo.setNotifyUri("http://api.example/app_pay/S360_callback.aspx");
        qihooPayInfo.setAppName(AppActivity.instance.getString(R.string.app_name));
        qihooPayInfo.setAppUserName(roleId);
        qihooPayInfo.setAppUserId(appUserId);
        qihooPayInfo.setAccessToken(accessToken);
        qihooPayInfo.setAppExt1(memo);
        qihooPayInfo.setAppOrderId(orderId);
        return qihooPayInfo;
    }

    protected void invokeUserCenter()
    {
        Intent intent = buildContainerIntent(true);
        Matrix.invokeActivity(AppActivity.instance, intent, loginCallback);
    }

    public String getCachedData()
    {
        return cachedData;
    }

    private Intent buildContainerIntent(boolean userCenter)
    {
        Intent loginIntent = new Intent(AppActivity.instance, ContainerActivity.class);
        // userCenter picks the function_code: 258 for the account center and 257 for login. All
        // other extras are the same for both.
        if(userCenter)
            loginIntent.putExtra("function_code", 258);
        else
            loginIntent.putExtra("function_code", 257);
        loginIntent.putExtra("screen_orientation", false);
        loginIntent.putExtra("login_show_close_icon", true);
        loginIntent.putExtra("support_offline", false);
        loginIntent.putExtra("show_autologin_switch", true);
        loginIntent.putExtra("hide_wellcom", true);
        loginIntent.putExtra("ui_background_picture_in_assets", "qihu_null_bg.png");
        loginIntent.putExtra("autologin_noui", false);
        loginIntent.putExtra("show_dlg_on_failed_autologin", true);
        return loginIntent;
    }

    /**
     * Returns true when errno is missing, not numeric or equal to -1, because optInt falls back to
     * -1. For example, {"errno":0} gives false and {} gives true. Text that is not JSON also gives
     * false, because the parse exception is swallowed.
     */
    boolean isLoginFailed(String data)
    {
        try
        {
            JSONObject jsonResult = new JSONObject(data);
            int status = jsonResult.optInt("errno", -1);
            if (-1 == status)
                return true;
        }
        catch (Exception ex)
        {
        }
        return false;
    }

    /**
     * Reads data.access_token from JSON such as {"data":{"access_token":"t"}}, which gives "t". A
     * missing level or bad JSON prints a stack trace and returns null. Only the caller gets the
     * result; the accessToken field is not changed.
     */
    String parseAccessToken(String data)
    {
        String accessToken = null;
        try
        {
            JSONObject json = new JSONObject(data);
            JSONObject qtObj = json.getJSONObject("data");
            accessToken = qtObj.getString("access_token");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return accessToken;
    }

    /**
     * Sends a token check for a player id. The StatusCheckCallback receives the same player id.
     */
    protected void executeTokenVerify(String accessToken, String playerId)
    {
        Bundle qihooBundle = new Bundle();
        qihooBundle.putString("access_token", accessToken);
        qihooBundle.putString("qihoo_user_id", playerId);
        qihooBundle.putInt("function_code", 2052);

        Intent intent = new Intent(AppActivity.instance, AppActivity.class);
        intent.putExtras(qihooBundle);
        Matrix.execute(AppActivity.instance, intent, new StatusCheckCallback(this, playerId));
    }

    /**
     * Opens a profile screen for the given player, and its result goes to a NoopCallback.
     */
    protected void openProfile(String playerId)
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", false);
        bundle.putString("qihoo_user_id", playerId);
        bundle.putString("ui_background_picture_in_assets", "qihu_null_bg.png");
        bundle.putInt("function_code", 260);
        Intent intent = new Intent(AppActivity.instance, AppActivity.class);
        intent.putExtras(bundle);
        Matrix.invokeActivity(AppActivity.instance, intent, new NoopCallback(this));
    }

    public void reportEventData(Message msg)
    {
        // obj must be a String. Only the Other type reads further fields, and a null parseParams
        // result skips the role fields. Any exception, including a failed cast, is caught and
        // discarded.
        try
        {
            String dataStr = (String) msg.obj;
            String submitType = ParamUtil.getValue("submitType", dataStr);
            if("Account".equals(submitType))
            {

            }
            else if("PayRequest".equals(submitType))
            {

            }
            else if("PayConfirm".equals(submitType))
            {

            }
            else if("Purchase".equals(submitType))
            {

            }
            else if("Use".equals(submitType))
            {

            }
            else if("Reward".equals(submitType))
            {

            }
            else if("MissionOnBegin".equals(submitType))
            {

            }
            else if("MissionOnCompleted".equals(submitType))
            {

            }
            else if("MissionOnFailed".equals(submitType))
            {

            }
            else if("Other".equals(submitType))
            {
                String eventId = ParamUtil.getValue("eventId", dataStr);
                if (null != ParamUtil.parseParams(dataStr))
                {
                    String roleId = ParamUtil.getValue("roleId", dataStr);
                    String roleName = ParamUtil.getValue("roleName", dataStr);
                    String roleLevel = ParamUtil.getValue("roleLevel", dataStr);
                    String zoneId = ParamUtil.getValue("zoneId", dataStr);
                    String zoneName = ParamUtil.getValue("zoneName", dataStr);
                    String balance = ParamUtil.getValue("balance", dataStr);
                    String partyName = ParamUtil.getValue("partyName", dataStr);
                    String vipLevel = ParamUtil.getValue("roleVipLevel", dataStr);

                }
            }
        }
        catch (Exception e)
        {
        }
    }

    public void verifyLogin(String code)
    {
        // The stored accessToken is sent together with the code from Lua, which is used as the
        // user id.
        executeTokenVerify(accessToken, code);
    }

    public void openRealNameVerify(AppActivity activity) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", false);
        bundle.putString("ui_background_picture_in_assets", "qihu_null_bg.png");
        bundle.putInt("function_code", 2050);
        // The intent is built with the activity passed in, but it is launched from
        // AppActivity.instance with the account callback.
        Intent intent = new Intent(activity, AppActivity.class);
        intent.putExtras(bundle);
        Matrix.invokeActivity(AppActivity.instance, intent, accountCallback);
    }

    public void onStart(AppActivity activity)
    {
    }
    public void onResume(AppActivity activity)
    {
    }
    public void onPause(AppActivity activity)
    {
    }
    public void onStop(AppActivity activity) {
    }
    public void destroySdk(AppActivity activity)
    {
        // Counterpart of initSdk, releasing the SDK for the given activity.
        Matrix.destroy(activity);
    }
    public void onNewIntent(Intent intent)
    {
    }
    public void onFinished()
    {
    }
    public void onActivityResult(AppActivity activity, int requestCode, int resultCode, Intent data)
    {
    }
}
