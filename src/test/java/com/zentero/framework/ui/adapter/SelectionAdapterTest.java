/*
 * Tests SelectionAdapter in single and multi mode through an anonymous subclass with nine items,
 * whose listener records "+p" for each selection and "-p" for each deselection in heard. One test
 * clicks items in a real ListView; the other calls select and deselect directly.
 */
package com.zentero.framework.ui.adapter;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectionAdapterTest {
	List<String> heard = new ArrayList<>();
	Activity a = Robolectric.buildActivity(Activity.class).setup().get();

	SelectionAdapter adapter(boolean multi) {
		return new SelectionAdapter(a, new SelectionAdapter.SelectionListener() {
			public boolean isMultiSelectable() { return multi; }
			public void onDeselected(int p, View v) { heard.add("-" + p); }
			public void onSelected(int p, View v) { heard.add("+" + p); }
		}) {
			// Hands back the view it was given or a fresh plain View, so a non-TextView child
			// shows createView's result instead of the layout's TextView.
			public View createView(View v, int p) { return v != null ? v : new View(a); }
			public int getItemCount() { return 9; }
			public int getItemLayoutRes(int p) { return android.R.layout.simple_list_item_1; }
		};
	}

	/**
	 * Measuring and laying out the list makes it create its children; with nothing scrolled, child
	 * index p is adapter position p.
	 */
	View item(ListView list, int p) {
		list.measure(320, 480);
		list.layout(0, 0, 320, 480);
		return list.getChildAt(p);
	}

	@Test
	public void clickTogglesSelectionInList() {
		ListView list = new ListView(a);
		SelectionAdapter adapter = adapter(false);
		list.setAdapter(adapter);
		a.setContentView(list);
		assertTrue(item(list, 1) instanceof TextView);
		// In single mode, clicking position 1 is expected to report -1 and show createView's plain
		// View, and clicking again to report +1 and bring back the TextView layout.
		item(list, 1).performClick();
		assertFalse(adapter.isSelected(1));
		assertFalse(item(list, 1) instanceof TextView);
		item(list, 1).performClick();
		assertTrue(item(list, 1) instanceof TextView);
		assertEquals("[-1, +1]", heard.toString());
	}

	@Test
	public void selectionRules() {
		SelectionAdapter single = adapter(false);
		// Per the expected log, select(2) in single mode reports nothing, and deselect(3) reports
		// once even when called twice.
		single.select(2);
		single.deselect(3);
		single.deselect(3);
		assertEquals("[-3]", heard.toString());

		heard.clear();
		SelectionAdapter multi = adapter(true);
		// Multi mode is expected to start with position 0 selected and getItemLayout to give 0 for
		// an unselected position.
		assertTrue(multi.isSelected(0));
		assertFalse(multi.isSelected(1));
		assertEquals(0, multi.getItemLayout(1));
		// Each select first deselects the current choice, which gives the order -0, +5, -5, +3.
		multi.select(5);
		multi.select(3);
		assertFalse(multi.isSelected(5));
		assertEquals("[-0, +5, -5, +3]", heard.toString());
	}
}
