/*
 * Exercises AppActivity under Robolectric through its static entry points and message codes. Most
 * calls are queued to the main looper, so a test sends them, runs idle() and then checks the
 * views, intents, toasts, dialogs or Lua bridge calls they produced. start() gives every test a
 * freshly set-up activity.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.dm.cyzz.qihu.LocalServer;
import com.dm.cyzz.qihu.R;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	AppActivity activity;
	Cocos2dxGLSurfaceView gl;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		gl = activity.getGLSurfaceView();
		// Cleared so that the assertions see only the bridge calls made by the test itself.
		Cocos2dxLuaJavaBridge.calls().clear();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	Intent started() {
		// Robolectric removes the intent it returns, so each call yields the next launch in order.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void eventsReachLuaOnTheGlThread() {
		activity.sendEvent(3001, "OnSuccess");
		activity.callLuaFunction(3001, "LoginDataRefesh");
		AppActivity.sendMessage(1034, null);
		AppActivity.sendMessage(1039, null);
		// Nothing reaches the bridge before the looper runs, so all four calls are queued; they
		// arrive in send order, and 1034 and 1039 both come out as OnFailure for handler 3001.
		assertTrue(Cocos2dxLuaJavaBridge.calls().isEmpty());
		idle();
		assertEquals(Arrays.asList("3001:OnSuccess", "3001:LoginDataRefesh", "3001:OnFailure", "3001:OnFailure"),
				Cocos2dxLuaJavaBridge.calls());
	}

	@Test
	public void introVideoPlaysAndEachWayStopsIt() {
		AudioManager audio = activity.getSystemService(AudioManager.class);
		// Starts from a known volume so that the single volume-up step in each round can be seen;
		// over the four rounds the volume climbs from 5 to 9.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		// The four ways a video can end are the skip button, completion, a playback error and
		// resetVideo; each round starts a new video first.
		Runnable[] stops = {
				() -> activity.skipButton.performClick(),
				() -> shadowOf(activity.videoView).getOnCompletionListener().onCompletion(null),
				() -> shadowOf(activity.videoView).getOnErrorListener().onError(null, 1, 0),
				AppActivity::resetVideo };
		for (Runnable stop : stops) {
			AppActivity.startVideo("PIAN_TOU");
			VideoView video = activity.videoView;
			assertEquals("android.resource://com.dm.cyzz.qihu/" + R.raw.piantou, shadowOf(video).getVideoURIString());
			assertTrue(video.isShown() && video.hasFocus() && activity.skipButton.isShown());
			// Long clicks are consumed, volume keys go to the music stream, and the back key is
			// left unhandled by the video view.
			assertTrue(video.performLongClick());
			int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
			video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
			assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
			assertFalse(video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			stop.run();
			// Every way of stopping detaches the video view and gives focus back to the GL view.
			assertNull(video.getParent());
			assertTrue(gl.hasFocus());
		}
	}

	@Test
	public void splashHides() {
		View splash = activity.splashView;
		AppActivity.closeSplash();
		// closeSplash takes effect without idling the looper, unlike the messages.
		assertFalse(splash.isShown());
	}

	@Test
	public void exitAndRestart() {
		AppActivity.sendMessage(1023, null);
		idle();
		assertTrue(activity.isFinishing());
		AppActivity.sendMessage(1025, null);
		idle();
		assertEquals(AppActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void webPageShowsOverTheGame() {
		AppActivity.openWebPage("http://example.com/notice", 10, 20, 300, 200);
		idle();
		WebView web = activity.webView;
		assertEquals("http://example.com/notice", shadowOf(web).getLastLoadedUrl());
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) web.getLayoutParams();
		// x and y become the left and top margins, and w and h become the size: 10, 20, 300, 200.
		assertEquals(Arrays.asList(10, 20, 300, 200), Arrays.asList(params.leftMargin, params.topMargin, params.width, params.height));
		assertTrue(web.isShown() && activity.loadingView.isShown());
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://example.com/notice");
		assertFalse(activity.loadingView.isShown());
		// View has no getter for its key listener, so the listener is read from the private
		// listener holder by reflection.
		View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
		keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back on the web page is passed on to the GL view as a key.
		assertEquals(Arrays.asList(KeyEvent.KEYCODE_BACK), gl.keys());
	}

	@Test
	public void copyTextOpenUriAndKeyMessage() {
		AppActivity.sendMessage(1027, "CODE-42");
		AppActivity.sendMessage(1028, "http://example.com/news");
		// The text is a key code: 82 is KeyEvent.KEYCODE_MENU, which the GL view then receives.
		AppActivity.sendMessage(1032, "82");
		idle();
		ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
		assertEquals("CODE-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		Intent view = started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/news", view.getDataString());
		assertEquals(Arrays.asList(KeyEvent.KEYCODE_MENU), gl.keys());
		assertTrue(gl.hasFocus());
	}

	@Test
	public void appStoreOrItsFailureToast() {
		AppActivity.openAppStore("com.market", "com.market.Main", "com.other.game");
		idle();
		Intent market = started();
		assertEquals("market://details?id=com.other.game", market.getDataString());
		assertEquals("com.market.Main", market.getComponent().getClassName());
		// Without a package and class, the market intent carries no explicit component.
		AppActivity.openAppStore(null, null, "com.other.game");
		idle();
		assertNull(started().getComponent());
		// From here on, Robolectric throws ActivityNotFoundException when no activity resolves an
		// intent, which drives the call with empty arguments to the failure toast.
		shadowOf(activity.getApplication()).checkActivities(true);
		AppActivity.openAppStore("", "", "");
		idle();
		assertEquals(activity.getString(R.string.start_app_store_faild), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void toastWithAndWithoutHint() {
		AppActivity.showToast("保存成功", false);
		idle();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		AppActivity.showToast("保存成功", true);
		idle();
		// With true, the screen-capture hint is put in front of the text.
		assertEquals(activity.getString(R.string.screen_capture_hint) + "保存成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dialogShowsItsTexts() {
		// The arguments are the message, the title and the button text, in that order.
		AppActivity.showDialogMessage("体力不足", "提示", "确定");
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提示", shadowOf(dialog).getTitle().toString());
		assertEquals("体力不足", shadowOf(dialog).getMessage().toString());
		assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void sdkAskingForNetworkOffersWifiSettings() {
		AppActivity.realNameVerify();
		Matrix.getLastCallback().onFinished("{\"which\":\"1\"}");
		// which 1 opens nothing; only which 2 offers the settings dialog, and it does so without
		// any looper idling.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Matrix.getLastCallback().onFinished("{\"which\":\"2\"}");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("设置", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void savesImageFromFileOrUrlAsJpeg() throws Exception {
		File png = new File(activity.getCacheDir(), "in.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		File dir = new File(activity.getCacheDir(), "album");
		try (LocalServer server = new LocalServer()) {
			server.reply("/a.png", 200, Files.readAllBytes(png.toPath()));
			AppActivity.saveImage("local.jpg", png.getPath(), dir.getPath());
			AppActivity.saveImage("web.jpg", server.url("/a.png"), dir.getPath());
			AppActivity.saveImage("none.jpg", server.url("/none.png"), dir.getPath());
			// Idled inside the try block, so that queued saves run while the server is still open.
			idle();
		}
		for (String name : new String[] { "local.jpg", "web.jpg" }) {
			File jpg = new File(dir, name);
			// Every JPEG starts with the marker bytes FF D8, so the second byte proves the format;
			// a height of 3 shows that the 4 by 3 source image was decoded.
			assertEquals((byte) 0xD8, Files.readAllBytes(jpg.toPath())[1]);
			assertEquals(3, BitmapFactory.decodeFile(jpg.getPath()).getHeight());
		}
		assertFalse(new File(dir, "none.jpg").exists());
		// Exactly two broadcasts follow the three calls, matching the two files written.
		assertEquals(2, shadowOf(activity.getApplication()).getBroadcastIntents().size());
	}
}
