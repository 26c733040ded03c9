package com.zentero.framework.ui.adapter;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;

import com.zentero.framework.ui.ClickListener;

/**
 * Keeps selection state for each position, created on first use, and shows an item's layout only
 * while that item is selected.
 */
public abstract class SelectionAdapter extends BaseListAdapter {
	private SelectionListener listener;
	SparseArray<SelectionAdapter.ItemState> items = new SparseArray();

	public SelectionAdapter(Activity activity) {
		this(activity, null);
	}

	public SelectionAdapter(Activity activity, SelectionListener listener) {
		super(activity);
		this.listener = listener;
	}

	private void selectItem(final int position, View convertView) {
		SelectionAdapter.ItemState localItemState = getItemState(position);
		// Selecting an item that is already selected does nothing, so the listener only hears
		// about real changes.
		if (localItemState.selected)
			return;

		// In multi-selectable mode one previously selected entry is cleared first. The loop stops
		// at the first one it finds.
		if ((listener != null) && (listener.isMultiSelectable())) {
			for (int j = 0; j < items.size(); j++) {
				SelectionAdapter.ItemState itemState = (SelectionAdapter.ItemState) items
						.valueAt(j);
				if (itemState.selected) {
					deselect(items.keyAt(j));
					break;
				}
			}
		}
		localItemState.selected = true;
		notifyDataSetChanged();
		// The listener gets the clicked view, or null when selection came through select().
		if (this.listener != null)
			this.listener.onSelected(position, convertView);
	}

	private void deselectItem(final int position, View convertView) {
		ItemState localItemState = getItemState(position);
		// Deselecting an item that is not selected does nothing and fires no callback.
		if (!localItemState.selected)
			return;
		localItemState.selected = false;
		notifyDataSetChanged();
		if (this.listener != null)
			this.listener.onDeselected(position, convertView);
	}

	/**
	 * New entries start selected, except in multi-selectable mode, where only position 0 starts
	 * selected. The layout resource is read again on every call, so changes from getItemLayoutRes
	 * take effect.
	 */
	private SelectionAdapter.ItemState getItemState(int paramInt) {
		SelectionAdapter.ItemState localItemState = (SelectionAdapter.ItemState) this.items
				.get(paramInt);
		if (localItemState == null) {
			localItemState = new SelectionAdapter.ItemState();
			localItemState.layoutRes = getItemLayoutRes(paramInt);
			if ((this.listener != null) && (this.listener.isMultiSelectable()))
				localItemState.selected = (paramInt == 0);
			else
				localItemState.selected = true;
			this.items.put(paramInt, localItemState);
		} else {
			localItemState.layoutRes = getItemLayoutRes(paramInt);
		}
		return localItemState;
	}

	public abstract View createView(View paramView, int paramInt);

	public void deselect(int paramInt) {
		deselectItem(paramInt, null);
	}

	@Override
	public final int getCount() {
		return getItemCount();
	}

	public abstract int getItemCount();

	@Override
	public final int getItemLayout(int paramInt) {
		// Unselected items report layout 0 instead of their resource.
		SelectionAdapter.ItemState localItemState = getItemState(paramInt);
		if (localItemState.selected)
			return localItemState.layoutRes;
		return 0;
	}

	public abstract int getItemLayoutRes(int paramInt);

	@Override
	public final View getView(View paramView, final int paramInt) {
		View localView = createView(paramView, paramInt);
		localView.setOnClickListener(new ClickListener() {
			@Override
			public void onClicked(View paramAnonymousView) {
				// Reads items directly, so this position's state must already exist. It is not
				// created here.
				if (SelectionAdapter.this.items.get(paramInt).selected)
					SelectionAdapter.this.deselectItem(paramInt,
							paramAnonymousView);
				else
					SelectionAdapter.this.selectItem(paramInt, paramAnonymousView);
			}
		});
		return localView;
	}

	public boolean isSelected(int paramInt) {
		return getItemState(paramInt).selected;
	}

	public void select(int paramInt) {
		selectItem(paramInt, null);
	}

	public static abstract interface SelectionListener {
		public abstract boolean isMultiSelectable();

		public abstract void onDeselected(int paramInt, View paramView);

		public abstract void onSelected(int paramInt, View paramView);
	}

	/**
	 * Per-position state: the cached layout resource and whether the item is selected.
	 */
	class ItemState {
		private int layoutRes;
		boolean selected;

		private ItemState() {
		}
	}
}
