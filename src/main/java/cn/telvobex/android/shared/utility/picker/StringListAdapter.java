/*
 * Wheel adapter over a list of strings that reports defaultCount rows with null text when the list
 * is null or empty.
 */
package cn.telvobex.android.shared.utility.picker;

import android.content.Context;

import com.kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import java.util.List;

public class StringListAdapter extends AbstractWheelTextAdapter {
	
	private final int defaultCount = 5;
	private List<String> items;

	public StringListAdapter(Context context, List<String> items) {
		super(context);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items == null || items.size() == 0 ? defaultCount : items.size();
	}

	@Override
	protected CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			// Placeholder rows have no backing item and yield null text.
			if (items == null || items.size() <= index) {
				return null;
			}
			return items.get(index);
		}
		return null;
	}
}
