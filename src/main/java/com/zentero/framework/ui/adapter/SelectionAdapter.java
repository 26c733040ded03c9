/*
 * Tracks a selected flag for each list position in a sparse map and turns it into the layout each
 * row reports: a selected row returns its layout resource, and an unselected row returns 0. Row
 * state is created lazily by getItemState, which also re-reads the layout resource on every
 * lookup. getView wraps each row that the subclass builds with a click handler that toggles the
 * flag. select and deselect do the same from code, passing a null view. Every change calls
 * notifyDataSetChanged before telling the optional listener.
 */
package com.zentero.framework.ui.adapter;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;

import com.zentero.framework.ui.ClickListener;

public abstract class SelectionAdapter extends BaseListAdapter {
	private SelectionListener listener;
	/**
	 * Keyed by adapter position; the shown code only adds entries and never removes them.
	 */
	SparseArray<ItemState> items = new SparseArray<>();

	public SelectionAdapter(Activity activity) {
		this(activity, null);
	}

	public SelectionAdapter(Activity activity, SelectionListener listener) {
		super(activity);
		this.listener = listener;
	}

	private void selectItem(final int position, View convertView) {
		ItemState state = getItemState(position);
		// An item that is already selected causes no refresh and no listener call, so repeated
		// select calls do nothing.
		if (state.selected)
			return;

		if ((listener != null) && (listener.isMultiSelectable())) {
			for (int j = 0; j < items.size(); j++) {
				ItemState itemState = items.valueAt(j);
				if (itemState.selected) {
					deselect(items.keyAt(j));
					break;
				}
			}
		}
		state.selected = true;
		notifyDataSetChanged();
		if (this.listener != null)
			this.listener.onSelected(position, convertView);
	}

	private void deselectItem(final int position, View convertView) {
		ItemState state = getItemState(position);
		if (!state.selected)
			return;
		state.selected = false;
		notifyDataSetChanged();
		if (this.listener != null)
			this.listener.onDeselected(position, convertView);
	}

	/**
	 * The first lookup for a position fixes its starting flag: with a multi-selectable listener
	 * only position 0 starts selected, otherwise every new position starts selected.
	 */
	private ItemState getItemState(int position) {
		ItemState state = this.items.get(position);
		if (state == null) {
			state = new ItemState();
			state.layoutRes = getItemLayoutRes(position);
			if ((this.listener != null) && (this.listener.isMultiSelectable()))
				state.selected = (position == 0);
			else
				state.selected = true;
			this.items.put(position, state);
		} else {
			// The layout resource is refreshed on each lookup, so a change the subclass makes for
			// that position takes effect.
			state.layoutRes = getItemLayoutRes(position);
		}
		return state;
	}

	public abstract View createView(View convertView, int position);

	public void deselect(int position) {
		deselectItem(position, null);
	}

	@Override
	public final int getCount() {
		return getItemCount();
	}

	public abstract int getItemCount();

	@Override
	public final int getItemLayout(int position) {
		ItemState state = getItemState(position);
		if (state.selected)
			return state.layoutRes;
		// Unselected rows report 0 instead of their layout resource.
		return 0;
	}

	public abstract int getItemLayoutRes(int position);

	@Override
	public final View getView(View convertView, final int position) {
		View view = createView(convertView, position);
		// The handler captures this position, so each bind of a recycled view replaces its
		// listener with one for the new position.
		view.setOnClickListener(new ClickListener() {
			@Override
			public void onClicked(View clickedView) {
				if (SelectionAdapter.this.items.get(position).selected)
					SelectionAdapter.this.deselectItem(position,
							clickedView);
				else
					SelectionAdapter.this.selectItem(position, clickedView);
			}
		});
		return view;
	}

	public boolean isSelected(int position) {
		return getItemState(position).selected;
	}

	public void select(int position) {
		selectItem(position, null);
	}

	public interface SelectionListener {
		boolean isMultiSelectable();

		void onDeselected(int position, View view);

		void onSelected(int position, View view);
	}

	class ItemState {
		private int layoutRes;
		boolean selected;

		private ItemState() {
		}
	}
}
