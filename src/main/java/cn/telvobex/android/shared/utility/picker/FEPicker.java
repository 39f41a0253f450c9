/*
 * Shows a slide-up popup with one wheel of caller-supplied strings. setItemsWithSelection shows
 * the popup, fills the wheel through the inner ContentView and keeps the list. Scrolling puts the
 * item under the wheel in the title and forwards the change to changeListener when it is set. The
 * confirm button reports the selected string to the select listener, and the reset button reports
 * an empty string.
 */
package cn.telvobex.android.shared.utility.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.telvobex.android.shared.utility.SlidePopupWindow;
import cn.telvobex.feoa.R;

import com.kankan.wheel.widget.OnWheelChangedListener;
import com.kankan.wheel.widget.WheelView;
import com.kankan.wheel.widget.adapters.WheelViewAdapter;

import java.util.List;

public class FEPicker extends SlidePopupWindow {
	private WheelView wheelView;
	private TextView titleView;
	private Button sureButton;
	private Button resetButton;
	private ContentView contentView;
	private OnWheelChangedListener changeListener;

	private int contentWidth;
	private int contentHeight;
	/**
	 * Kept so getSelectedText can map the wheel position back to a string.
	 */
	private List<String> items;

	public FEPicker(Context context) {
		super(context);
		contentView = new ContentView(context);
		setContentView(contentView);

		setWidth(WindowManager.LayoutParams.FILL_PARENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

		int[] contentSize = measureView(contentView);
		contentWidth = contentSize[0];
		contentHeight = contentSize[1];
	}

	public void setItems(List<String> items) {
		setItemsWithSelection(items, null);
	}

	public void setItemsWithSelection(List<String> items, String selectString) {
		// The popup is shown before the wheel is filled. items is assigned last, so getSelectedText
		// returns null until this call finishes.
		show();
		contentView.setItems(items, selectString);
		this.items = items;
	}
	
	@Override
	public int getGravity() {
		return contentHeight;
	}

	public class ContentView extends android.widget.LinearLayout {

		public ContentView(Context context) {
			super(context);
			inflateLayout(context);
			showWheel();
			bindListeners();
		}

		private void inflateLayout(Context context) {
			View view = LayoutInflater.from(context).inflate(R.layout.datepicker_view, null);
			titleView = (TextView) view.findViewById(R.id.picker_title_tv);
			// Reuses the date picker layout and binds only its first wheel.
			wheelView = (WheelView) view.findViewById(R.id.picker_wheelview01);
			sureButton = (Button) view.findViewById(R.id.picker_sure_bnt);
			resetButton = (Button) view.findViewById(R.id.picker_reset_bnt);

			this.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			this.setPadding(0, 0, 0, 5);
		}

		private void showWheel() {
			wheelView.setVisibility(View.VISIBLE);
		}

		public void setItems(List<String> items, String selectString) {
			// A null list leaves the wheel and the title unchanged.
			if (items != null) {
				int size = items.size();
				// The last item equal to selectString wins; with no match or a null selectString
				// the wheel starts at 0, and for ["a", "b", "a"] with "a" the result is 2.
				int currentItem = 0;
				for (int i = 0; i < size; i++) {
					String string = items.get(i);
					currentItem = selectString == null ? currentItem : (selectString.equals(string) ? i : currentItem);
				}

				setupWheel(wheelView, new StringListAdapter(getContext(), items), currentItem);
				// The title shows the requested string rather than the item the wheel lands on, so
				// the two can differ when nothing matched.
				titleView.setText(selectString);
			}
		}

		private void bindListeners() {
			wheelView.addChangingListener(wheelListener);
			sureButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectListener != null) {
						selectListener.onSelect(v, getSelectedText());
					}
				}
			});
			resetButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectListener != null) {
						selectListener.onSelect(v, "");
					}
				}
			});
		}

		private void setupWheel(WheelView wheel, WheelViewAdapter adapter, int currentItem) {
			wheel.setViewAdapter(adapter);
			// Non-cyclic by default; setCyclic can change this after setup.
			wheel.setCyclic(false);
			wheel.setCurrentItem(currentItem);
		}

		/**
		 * Initialized before the constructor body runs, so it is ready when bindListeners adds it.
		 */
		private OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				StringListAdapter adapter = (StringListAdapter) wheel.getViewAdapter();
				switch (wheel.getId()) {
				case R.id.picker_wheelview01:
					titleView.setText(adapter.getItemText(newValue));
					if (changeListener != null) {
						changeListener.onChanged(wheel, oldValue, newValue);
					}
					break;
				}
			}
		};
	}

	public void setCyclic(boolean cyclic) {
		wheelView.setCyclic(cyclic);
	}

	public String getSelectedText() {
		int position = wheelView.getCurrentItem();
		// A null or empty list makes the adapter report placeholder rows, so a position past the
		// list returns null instead of throwing.
		if (items != null && position < items.size()) {
			return items.get(position);
		} else {
			return null;
		}
	}
}
