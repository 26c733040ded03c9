/*
 * Tests three custom views on an activity built by Robolectric: CenDialog's delayed dismissal and
 * content lift, ActionDialog's action, and RefreshViewLayout's pull, click and finish states. Time
 * only moves through idle, so delays run on the simulated clock, and ran counts callback calls
 * across each test.
 */
package com.zentero.framework.ui.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
	Activity a = Robolectric.buildActivity(Activity.class).setup().get();
	int ran;
	boolean scrolled;

	void idle(long ms) {
		// Advances the main looper's clock by ms and runs the tasks that come due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void cenDialogRunsCallbackAfterDelayAndLiftsContent() {
		TextView anchor = new TextView(a);
		anchor.setText("标题");
		EditText content = new EditText(a);
		CenDialog d = new CenDialog(a, anchor, content, 1000);
		d.show();
		// With a 1000 ms delay the dialog is still showing at 999 ms and is dismissed by the 1 ms
		// idle further down.
		idle(999);
		assertTrue(d.isShowing());
		int[] y = new int[2];
		content.getLocationInWindow(y);
		View root = d.getWindow().getDecorView();
		int w = root.getWidth(), h = root.getHeight();
		// Making the root 500 px taller and dispatching a global layout is expected to set a
		// negative top margin equal to anchor.getTop() minus the content's window y; the original
		// size resets it to 0.
		root.layout(0, 0, w, h + 500);
		root.getViewTreeObserver().dispatchOnGlobalLayout();
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) content.getLayoutParams();
		assertEquals(anchor.getTop() - y[1], lp.topMargin);
		assertTrue(lp.topMargin < 0);
		root.layout(0, 0, w, h);
		root.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(0, lp.topMargin);
		idle(1);
		assertFalse(d.isShowing());

		// With a callback set, the delay is expected to run it once, and not at all if the
		// activity has finished in the meantime.
		d.setCallback(() -> ran++);
		d.show();
		idle(1000);
		assertEquals(1, ran);
		d.show();
		a.finish();
		idle(1000);
		assertEquals(1, ran);
	}

	@Test
	public void actionDialogRunsCallbackOrCloses() {
		ActionDialog d = new ActionDialog(a);
		d.show();
		// Without a callback, action is expected to dismiss the dialog; with one it runs the
		// callback and the dialog stays showing.
		d.action();
		idle(0);
		assertFalse(d.isShowing());
		d.setCallback(() -> ran++);
		d.show();
		d.action();
		idle(0);
		assertEquals(1, ran);
		assertTrue(d.isShowing());
	}

	/**
	 * Presses at y 0 and releases at dy; the return value tells whether the header child now reads
	 * "正在刷新...".
	 */
	boolean pull(RefreshViewLayout l, int dy) {
		l.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, dy, 0));
		return ((TextView) l.getChildAt(0)).getText().equals("正在刷新...");
	}

	@Test
	public void refreshLayoutPullClickAndFinish() {
		RefreshViewLayout l = new RefreshViewLayout(a);
		l.setListener(() -> ran++);
		a.setContentView(l);
		TextView loads = (TextView) l.getChildAt(1);
		// Without a content view, even a 200 px pull is expected not to refresh.
		assertFalse(pull(l, 200));
		l.setContentView(new View(a) {
			public boolean canScrollVertically(int d) { return scrolled; }
		});
		// The pull threshold is expected to lie between 80 and 81 px; a second pull while
		// refreshing must not call the listener again.
		assertFalse(pull(l, 80));
		assertTrue(pull(l, 81));
		assertEquals(1, ran);
		pull(l, 200);
		assertEquals(1, ran);

		l.finishRefresh(true, false);
		idle(0);
		assertFalse(pull(l, 0));
		assertEquals("没有更多了", loads.getText());
		// After finishRefresh, two clicks on the header child are each expected to call the
		// listener, which brings ran to 3.
		l.getChildAt(0).performClick();
		l.getChildAt(0).performClick();
		assertEquals(3, ran);
		l.finishLoad(true, true);
		idle(0);
		// The footer text is expected to follow the second argument of finishLoad and
		// finishRefresh: true shows "加载更多", false shows "没有更多了".
		assertTrue(pull(l, 0));
		assertEquals("加载更多", loads.getText());
		l.finishLoad(true, false);
		idle(0);
		assertEquals("没有更多了", loads.getText());
		l.finishRefresh(false, false);
		idle(0);
		assertEquals("加载更多", loads.getText());

		// Once the content can scroll vertically, a pull is expected to be ignored.
		scrolled = true;
		assertFalse(pull(l, 200));
	}
}
