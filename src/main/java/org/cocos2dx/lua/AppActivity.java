/*
 * Hosts the game on a Cocos2dxActivity, covers it with a black splash image until hideSplash, and
 * forwards each lifecycle step and activity result to the SdkManager singleton. Static entry
 * points reach the UI through the last created activity in instance. Most wrap their arguments in
 * a MessageHandler message with a fixed what code, some post a runnable to the UI thread, and
 * downloadApk starts UpdateService. Instance methods build the video, web page and dialog overlays
 * and answer Lua through runOnGLThread. Every static entry needs onCreate to have run first, since
 * instance starts null.
 */
package org.cocos2dx.lua;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.dm.cyzz.qihu.R;

import org.app.util.RawResourceMapper;
import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity
{
	/**
	 * Assigned only in onCreate, so after restartGame it points at the newest activity.
	 */
	public static AppActivity instance = null;

	/**
	 * Created by showWebPage and centered on the screen above the web view.
	 */
	View loadingView = null;

	View splashView = null;

	/**
	 * The video view and skip button are non-null together from playVideo until stopVideo clears
	 * both.
	 */
	VideoView videoView = null;

	Button skipButton = null;

	WebView webView = null;

	/**
	 * Built in onCreate; every posted static entry point sends through it.
	 */
	MessageHandler messageHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;
		ImageView splash = new ImageView(this);
		splash.setImageResource(R.drawable.icon);
		splash.setScaleType(ImageView.ScaleType.CENTER);
		splash.setBackgroundColor(Color.BLACK);
		splashView = splash;
		// Added after super.onCreate, so the splash sits above the views the base class has
		// already placed.
		addContentView(splashView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		messageHandler = new MessageHandler(this);
		SdkManager.getInstance().initSdk(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		SdkManager.getInstance().onStart(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		SdkManager.getInstance().onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		SdkManager.getInstance().onPause(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		SdkManager.getInstance().onStop(this);
	}

	@Override
	protected void onDestroy()
	{
		// Unlike the other hooks, the SDK is torn down before the base class runs its own
		// onDestroy.
		SdkManager.getInstance().destroySdk(this);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		SdkManager.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		SdkManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}

	// Called by the game's Lua on the GL thread: each hands on to the MessageHandler or the UI thread.

	public static void sendMessage(int what, String obj)
	{
		post(what, obj);
	}

	private static void post(int what, Object obj)
	{
		// Throws NullPointerException if called before onCreate has set instance and
		// messageHandler.
		instance.messageHandler.sendMessage(instance.messageHandler.obtainMessage(what, obj));
	}

	public static void openWebPage(String url, float x, float y, float width, float height)
	{
		// showWebPage later casts each float to int, so an x of 10.9 becomes a left margin of 10.
		post(1026, new MessageHandler.RectInfo(url, x, y, width, height));
	}

	public static void saveImage(String fileName, String imageUrl, String jpgPath)
	{
		post(1029, new MessageHandler.SaveImageInfo(fileName, imageUrl, jpgPath));
	}

	public static void openAppStore(String marketPackage, String marketClassName, String storePackage)
	{
		post(1030, new MessageHandler.ShareInfo(marketPackage, marketClassName, storePackage));
	}

	public static void showToast(String text, boolean showHint)
	{
		post(1031, new MessageHandler.ToastInfo(text, showHint));
	}

	public static void showDialogMessage(String message, String title, String positiveText)
	{
		post(1033, new MessageHandler.DialogInfo(message, title, positiveText));
	}

	public static void startVideo(String name)
	{
		// This and the next two calls skip the message codes and hand a runnable straight to the
		// UI thread.
		instance.runOnUiThread(new StringCallRunnable(name));
	}

	public static void resetVideo()
	{
		instance.runOnUiThread(new ResetRunnable());
	}

	public static void closeSplash()
	{
		instance.runOnUiThread(new ActivityCallRunnable(instance));
	}

	public static void downloadApk(String apkName, String url, String md5)
	{
		// Runs on the caller's thread, since starting a service needs no UI thread. The three
		// strings travel as extras named apkName, url and md5.
		Intent intent = new Intent(instance, UpdateService.class);
		intent.putExtra("apkName", apkName);
		intent.putExtra("url", url);
		intent.putExtra("md5", md5);
		instance.startService(intent);
	}

	public static void realNameVerify()
	{
		instance.runOnUiThread(() -> SdkManager.getInstance().openRealNameVerify(instance));
	}

	public void sendEvent(int handlerId, String content)
	{
		// The id and text go to a LuaCallRunnable that runOnGLThread queues for the GL thread
		// instead of running here.
		runOnGLThread(new LuaCallRunnable(this, handlerId, content));
	}

	public void callLuaFunction(int handlerId, String content)
	{
		sendEvent(handlerId, content);
	}

	public void hideSplash()
	{
		// removeView checks for null and a parent, so a second hideSplash does nothing.
		removeView(splashView);
		splashView = null;
	}

	public void playVideo(String name)
	{
		videoView = new VideoView(this);
		videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + RawResourceMapper.getRawResId(name)));
		videoView.setOnCompletionListener(new CompletionListener(this));
		videoView.setOnErrorListener(new MediaErrorListener(this));
		videoView.setOnLongClickListener(new LongClickConsumer(this));
		videoView.setOnKeyListener(new VolumeKeyListener(this));
		addContentView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		skipButton = new Button(this);
		skipButton.setText("跳过");
		skipButton.setOnClickListener(new ButtonClickListener(this));
		// Added after the full-screen video, so the skip button draws over its top-right corner.
		addContentView(skipButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		// Focus lets the video view's key listener receive key events.
		videoView.requestFocus();
		videoView.start();
	}

	public void stopVideo()
	{
		// With no video playing, no views are touched, but focus still returns to the GL view.
		if (videoView != null)
		{
			videoView.stopPlayback();
			removeView(videoView);
			removeView(skipButton);
			videoView = null;
			skipButton = null;
		}
		getGLSurfaceView().requestFocus();
	}

	private static void removeView(View view)
	{
		// A view that is null or already detached is skipped, so removing it a second time does
		// nothing.
		if (view != null && view.getParent() != null)
		{
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	public void exitGame()
	{
		finish();
	}

	public void restartGame()
	{
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		// CLEAR_TOP with NEW_TASK relaunches the app's entry activity, and finish() then closes
		// this one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	public void showWebPage(Message msg)
	{
		// The cast expects the RectInfo that openWebPage posts.
		MessageHandler.RectInfo info = (MessageHandler.RectInfo) msg.obj;
		webView = new WebView(this);
		webView.setWebViewClient(new WebClient(this));
		webView.setOnKeyListener(new GlKeyListener(this));
		// TOP|LEFT gravity makes the two margins offset the web view from the content frame's
		// top-left corner.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) info.width, (int) info.height, Gravity.TOP | Gravity.LEFT);
		params.leftMargin = (int) info.x;
		params.topMargin = (int) info.y;
		addContentView(webView, params);
		loadingView = new ProgressBar(this);
		// Added after the web view, so the progress bar draws on top of it.
		addContentView(loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		webView.loadUrl(info.label);
	}

	public void copyText(Message msg)
	{
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("text", (String) msg.obj));
	}

	public static void dispatchKeyMessage(Message msg, AppActivity activity)
	{
		// The message text must be a decimal key code: "4" gives 4, and non-numeric text throws
		// NumberFormatException.
		int keyCode = Integer.parseInt((String) msg.obj);
		activity.getGLSurfaceView().requestFocus();
		activity.getGLSurfaceView().onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	public void showDialog(MessageHandler.DialogInfo info)
	{
		// A null button listener leaves the positive button simply dismissing the dialog.
		new AlertDialog.Builder(this).setTitle(info.title).setMessage(info.message).setPositiveButton(info.positiveText, null).show();
	}

	public void openWifiSettings()
	{
		new AlertDialog.Builder(this).setTitle("网络连接失败").setMessage("请检查网络设置").setPositiveButton("设置", new WifiSettingsClickListener(this)).setNegativeButton("取消", null).show();
	}

	public void consumePurchases()
	{
		// Both this and queryProducts answer Lua at once with OnFailure under handler id 3001.
		sendEvent(3001, "OnFailure");
	}

	public void queryProducts()
	{
		sendEvent(3001, "OnFailure");
	}
}
