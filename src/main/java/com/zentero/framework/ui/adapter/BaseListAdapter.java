/*
 * Base adapter for list screens: getView asks getItemLayout for each position, inflates that
 * layout into a new view and passes it to the subclass's getView(View, int) to fill. Items and ids
 * are just the positions.
 */
package com.zentero.framework.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * List adapter that asks each position for its layout first: a non-zero layout is inflated and
 * handed to getView(View, int), layout 0 hands on null.
 */
public abstract class BaseListAdapter extends BaseAdapter {
	protected Activity activity;

	public BaseListAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public Object getItem(int position) {
		// The item is the position boxed as an Integer, so getItem(3) returns 3.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public abstract int getItemLayout(int position);

	public abstract View getView(View convertView, int position);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int layout = getItemLayout(position);
		View view = null;
		// A new view is inflated on every call; the parent only supplies layout parameters,
		// because attachToRoot is false.
		if (layout != 0)
			view = this.activity.getLayoutInflater().inflate(layout, parent, false);
		// The list shows whatever the subclass returns; with layout 0 it receives null and must
		// build its own view.
		return getView(view, position);
	}
}
