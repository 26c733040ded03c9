/*
 * Stacks a refresh label, the caller's content and a load label, and keeps a two-value refresh
 * state. dispatchTouchEvent measures each gesture from down to up, and a drag longer than 80 dp
 * calls PullTriggerListener. That listener starts a refresh only when the content is at its top
 * and no refresh is running. A click on the refresh label starts one with no such check. Entering
 * REFRESHING calls the public listener. Callers end work with finishRefresh or finishLoad, which
 * post runnables that update the labels through endRefresh and showLoadState.
 */
package com.zentero.framework.ui.view;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical layout of a refresh view, the content and a load view. Pulling down past the trigger
 * distance, or clicking the refresh view, starts a refresh; finishing a refresh or a load shows
 * whether more can be loaded.
 */
public class RefreshViewLayout extends LinearLayout {
	/**
	 * Package-private so PullTriggerListener can read it when deciding whether a refresh is
	 * already running.
	 */
	RefreshState refreshState = RefreshState.DONE;
	private TextView refreshView;
	private TextView loadView;
	private View content;
	private Listener listener;
	private Listener trigger = new PullTriggerListener(this);
	private Handler handler = new Handler();
	private float triggerDistance;
	private float downY;

	public RefreshViewLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
		// Converts 80 dp to px; at density 3.0 the finger must travel more than 240 px downward.
		this.triggerDistance = 80 * getResources().getDisplayMetrics().density;
		this.refreshView = new TextView(context);
		this.refreshView.setOnClickListener(new RefreshClickListener(this));
		this.loadView = new TextView(context);
		addView(this.refreshView);
		addView(this.loadView);
		setRefreshState(RefreshState.DONE);
		showLoadState(this, LoadState.DONE);
	}

	public void setContentView(View content) {
		this.content = content;
		// Index 1 places the content between the two labels, and height 0 with weight 1 gives it
		// all the height the labels leave.
		addView(content, 1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	/**
	 * The listener hears onTrigger each time a refresh starts.
	 */
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Ready while the content is scrolled to its top.
	 */
	boolean isReady() {
		// Before setContentView the content is null, so a pull never starts a refresh.
		return this.content != null && !this.content.canScrollVertically(-1);
	}

	void setRefreshState(RefreshState state) {
		this.refreshState = state;
		this.refreshView.setText(state == RefreshState.REFRESHING ? "正在刷新..." : "下拉刷新");
		// Only REFRESHING notifies the listener; the DONE set by the constructor and by endRefresh
		// never calls it.
		if (state == RefreshState.REFRESHING && this.listener != null)
			this.listener.onTrigger();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// A pull is the down-to-up distance of one gesture: down at y 100 and up at y 400 gives
		// 300, which triggers at a 240 px threshold.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
			this.downY = event.getY();
		else if (event.getActionMasked() == MotionEvent.ACTION_UP
				&& event.getY() - this.downY > this.triggerDistance)
			this.trigger.onTrigger();
		// Children still receive every event. Returning true regardless keeps this layout
		// receiving the rest of the gesture even when no child claims the down event.
		super.dispatchTouchEvent(event);
		return true;
	}

	/**
	 * May be called from any thread: the refresh ends on the main thread, and the load view shows
	 * NOMORE only after a successful refresh with nothing more to load.
	 */
	public void finishRefresh(boolean success, boolean hasMore) {
		// A failure or hasMore posts the DONE runnable; only success with nothing more posts
		// NOMORE.
		if (!success || hasMore)
			this.handler.post(new RefreshDoneRunnable(this));
		else
			this.handler.post(new RefreshNoMoreRunnable(this));
	}

	/**
	 * Same as finishRefresh for a load of more content; the refresh state is left alone.
	 */
	public void finishLoad(boolean success, boolean hasMore) {
		if (!success || hasMore)
			this.handler.post(new LoadDoneRunnable(this));
		else
			this.handler.post(new LoadNoMoreRunnable(this));
	}

	/**
	 * Static helpers reached by the posted runnables; endRefresh resets the refresh label before
	 * updating the load label.
	 */
	static void endRefresh(RefreshViewLayout layout, LoadState state) {
		layout.setRefreshState(RefreshState.DONE);
		showLoadState(layout, state);
	}

	static void showLoadState(RefreshViewLayout layout, LoadState state) {
		layout.loadView.setText(state == LoadState.NOMORE ? "没有更多了" : "加载更多");
	}

	public interface Listener {
		void onTrigger();
	}

	public static enum RefreshState {
		DONE, REFRESHING
	}

	public static enum LoadState {
		DONE, NOMORE
	}
}
