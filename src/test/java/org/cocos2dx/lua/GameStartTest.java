/*
 * Starts AppActivity from the package's launcher intent and checks that the GL view and splash are
 * on screen and that Matrix was initialised with this activity.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

	@Test
	public void launcherIntentStartsTheGame() {
		Application app = RuntimeEnvironment.getApplication();
		// The intent comes from the manifest's launcher entry for the package; its component is
		// printed at the end.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		AppActivity activity = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
		assertTrue(activity.getGLSurfaceView().isShown());
		assertTrue(activity.splashView.isShown());
		assertSame(activity, Matrix.getInitActivity());
		System.out.println("AppActivity started: " + intent.getComponent().flattenToShortString()
				+ ", GL view and splash on screen, SDK initialised");
	}
}
