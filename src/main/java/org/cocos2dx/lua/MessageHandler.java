/*
 * Turns requests from game code into Android and SDK actions on the handler's thread. The caller
 * puts a code in Message.what and a payload in Message.obj, and handleMessage chooses the target
 * by that code. Some codes go straight to AppActivity, some go to the SdkManager singleton, and
 * some go to the private helpers here, which cast obj to one of the nested holder classes. The
 * holders are plain public-field records, so the sender must build the holder type that matches
 * the code or the cast throws. Codes not listed are ignored.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.dm.cyzz.qihu.R;

import org.app.util.AppStoreUtil;
import org.app.util.ImageLoader;
import org.app.util.ImageSaver;

public class MessageHandler extends Handler
{
    /**
     * Labelled rectangle: a label plus position and size as floats, stored exactly as given.
     */
    public static class RectInfo
    {
        public RectInfo(String label, float x, float y, float width, float height)
        {
            this.label = label;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        public String label = null;
        public float x = 0;
        public float y = 0;
        public float width = 0;
        public float height = 0;
    }

    public static class ShareInfo
    {
        public ShareInfo(String title, String text, String url)
        {
            this.title = title;
            this.text = text;
            this.url = url;
        }

        public String title = null;
        public String text = null;
        public String url = null;
    }

    /**
     * The constructor parameters map to differently named fields: path becomes fileName, url
     * becomes imageUrl and jpgPath becomes tag. shareImage reads them by field name.
     */
    public static class SaveImageInfo
    {
        public SaveImageInfo(String path, String url, String jpgPath)
        {
            this.fileName = path;
            this.imageUrl = url;
            this.tag = jpgPath;
        }

        public String fileName = null;
        public String imageUrl = null;
        public String tag = null;
    }

    /**
     * Payload for showToast. When showHint is true, the hint resource string is placed in front of
     * text.
     */
    public static class ToastInfo
    {
        public boolean showHint = false;
        public String text = null;

        public ToastInfo(String str, boolean showHintContent)
        {
            showHint = showHintContent;
            text = str;
        }
    }


    /**
     * Record of an update's name, code, download url, md5, byte counts and state values, kept
     * exactly as passed to the constructor.
     */
    public static class VersionInfo
    {
        public String name;
        public int code;
        public String url;
        public String md5;
        public long downloaded;
        public long total;
        public int state;
        public String path;
        public int status;

        public VersionInfo(String name, int code, String url, String md5, long downloaded, long total, int state, String path, int status)
        {
            this.name = name;
            this.code = code;
            this.url = url;
            this.md5 = md5;
            this.downloaded = downloaded;
            this.total = total;
            this.state = state;
            this.path = path;
            this.status = status;
        }
    }

    public static class DialogInfo
    {
        /**
         * The argument order is message, title, positiveText, which differs from the field order
         * below, so the message must be passed first.
         */
        public DialogInfo(String message, String title, String positiveText)
        {
            this.message = message;
            this.title = title;
            this.positiveText = positiveText;
        }

        public String title;
        public String message = null;
        public String positiveText = null;
    }


    private AppActivity activity = null;
    /**
     * The no-argument Handler constructor binds this handler to the Looper of the thread that
     * creates it. It must therefore be built on the thread that should run these actions, and that
     * thread needs a Looper for the toasts.
     */
    public MessageHandler(AppActivity context)
    {
        super();
        this.activity = context;
    }

    /**
     * Each code expects a particular obj. 1024, 1026, 1027, 1032 and 2048 pass the whole Message
     * on, 1028 and 2014 need a String, 1029 a SaveImageInfo, 1030 a ShareInfo, 1031 a ToastInfo
     * and 1033 a DialogInfo. A mismatched obj throws ClassCastException on the handler thread.
     */
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 1023:
                activity.exitGame();
                break;
            case 1024:
                // SdkManager casts obj to the order string that parsePayInfo reads.
                SdkManager.getInstance().handlePaymentMessage(msg);
                break;
            case 1025:
                activity.restartGame();
                break;
            case 1026:
                activity.showWebPage(msg);
                break;
            case 1027:
                activity.copyText(msg);
                break;
            case 1028:
                openUri(msg);
                break;
            case 1029:
                shareImage(msg);
                break;
            case 1030:
                openAppStore(msg);
                break;
            case 1031:
                showToast(msg);
                break;
            case 1032:
                AppActivity.dispatchKeyMessage(msg, activity);
                break;
            case 1033:
                DialogInfo info = (DialogInfo)msg.obj;
                activity.showDialog(info);
                break;
            case 1034:
                activity.consumePurchases();
                break;
            case 1035:
                SdkManager.getInstance().clearSession();
                break;
            case 1036:
                SdkManager.getInstance().startLogin();
                break;
            case 1037:
                SdkManager.getInstance().openAccountCenter();
                break;
            case 1038:
                SdkManager.getInstance().onFinished();
                break;
            case 1039:
                activity.queryProducts();
                break;
            case 2014:
                String code = (String) msg.obj;
                // The string is sent as the user id to the token check, together with the stored
                // access token.
                SdkManager.getInstance().verifyLogin(code);
                break;
            case 2048:
                SdkManager.getInstance().reportEventData(msg);
                break;
            default:
                break;
        }
    }

    private void openUri(Message msg)
    {
        // obj must be a URL string. The ACTION_VIEW intent lets the system choose an app for it,
        // and startActivity throws ActivityNotFoundException if no app can handle the URI.
        String url = (String)msg.obj;
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }

    private void openAppStore(Message msg) {
        ShareInfo info = (ShareInfo) msg.obj;
        // The ShareInfo's title, text and url are passed to AppStoreUtil in that order.
        AppStoreUtil.openAppStore(activity, info.title, info.text, info.url);
    }

    private void showToast(Message msg) {
        ToastInfo info = (ToastInfo)msg.obj;
        String text = info.text;
        // With showHint set, the hint resource string comes directly before the payload text, with
        // no separator.
        if (info.showHint) {
            Resources rsc = activity.getResources();
            String promptFormat = rsc.getString(R.string.screen_capture_hint);
            text = promptFormat + text;
        }
        Toast toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
        // The toast is centred on screen and shifted 100 pixels along the y axis.
        toast.setGravity(Gravity.CENTER, 0, 100);
        toast.show();
    }

    private void shareImage(Message msg) {
        SaveImageInfo imageInfo = (SaveImageInfo) msg.obj;
        String imageName = imageInfo.fileName;
        // The image at imageUrl is loaded first and then saved under fileName, with tag passed
        // through. Both calls run here on the handler thread.
        ImageSaver.save(activity, imageName, ImageLoader.load(activity, imageInfo.imageUrl), imageInfo.tag);
    }
}
