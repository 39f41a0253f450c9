/*
 * Shows a slide-up popup that picks a date and time on cyclic wheels for month, day, hour and
 * minute, with a year wheel that is hidden but still tracks the year. The inner ContentView
 * inflates the layout into the outer picker's fields and sets every wheel to the current time. It
 * rebuilds the day wheel when the year or month changes, and rolling the month past December or
 * January also moves the year wheel. getSelectedText reads the wheels back as "yyyy-MM-dd HH:mm",
 * and the buttons pass that text or an empty string to the select listener.
 */
package cn.telvobex.android.shared.utility.datepicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.telvobex.android.shared.utility.SlidePopupWindow;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;

import com.kankan.wheel.widget.OnWheelChangedListener;
import com.kankan.wheel.widget.WheelView;
import com.kankan.wheel.widget.adapters.NumericWheelAdapter;
import com.kankan.wheel.widget.adapters.WheelViewAdapter;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * 日期选择控件。
 * 
 */
public class FEDatePicker extends SlidePopupWindow {

	/**
	 * The year wheel spans minYear to maxYear, and a year is stored as its offset from minYear, so
	 * index 0 is minYear.
	 */
	private static int minYear = 1990;
	private static int maxYear = 2100;

	/**
	 * Year wheel position that the month-wrap logic increments or decrements; it starts as the
	 * current year minus minYear.
	 */
	private int yearIndex;
	private int selectedYear;
	/**
	 * Zero-based, as Calendar uses it and as DateDayAdapter expects.
	 */
	private int selectedMonth;

	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	private WheelView hourWheel;
	private WheelView minuteWheel;

	private Calendar calendar;
	private TextView titleView;
	private Button sureButton;
	private Button resetButton;

	private ContentView contentView;

	private int contentWidth;
	private int contentHeight;

	public FEDatePicker(Context context) {
		super(context);

		contentView = new ContentView(context);
		setContentView(contentView);

		setWidth(WindowManager.LayoutParams.FILL_PARENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

		// Measured once here; the height is what getGravity reports.
		int[] contentSize = measureView(contentView);
		contentWidth = contentSize[0];
		contentHeight = contentSize[1];
	}

	@Override
	public void show() {
		super.show();
		// Each showing starts again from the current time, dropping the earlier selection.
		contentView.resetToNow();
	}

	@Override
	public int getGravity() {
		return contentHeight;
	}

	public class ContentView extends android.widget.LinearLayout {

		public ContentView(Context context) {
			super(context);
			// Inflation has to come first because the later steps use the wheel fields it fills;
			// listeners are added last, so the first reset fires no change callbacks.
			inflateLayout(context);
			bindWheelVisibility();
			resetToNow();
			bindListeners();
		}
		

		private void inflateLayout(Context context) {
			View v = LayoutInflater.from(context).inflate(R.layout.datepicker_view, null);
			titleView = (TextView) v.findViewById(R.id.picker_title_tv);
			yearWheel = (WheelView) v.findViewById(R.id.picker_wheelview01);
			monthWheel = (WheelView) v.findViewById(R.id.picker_wheelview02);
			dayWheel = (WheelView) v.findViewById(R.id.picker_wheelview03);
			hourWheel = (WheelView) v.findViewById(R.id.picker_wheelview04);
			minuteWheel = (WheelView) v.findViewById(R.id.picker_wheelview05);
			sureButton = (Button) v.findViewById(R.id.picker_sure_bnt);
			resetButton = (Button) v.findViewById(R.id.picker_reset_bnt);

			this.addView(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			this.setPadding(0, 0, 0, 5);
		}

		private void bindWheelVisibility() {
			yearWheel.setVisibility(View.GONE);
			monthWheel.setVisibility(View.VISIBLE);
			dayWheel.setVisibility(View.VISIBLE);
			hourWheel.setVisibility(View.VISIBLE);
			minuteWheel.setVisibility(View.VISIBLE);
		}

		public void resetToNow() {
			calendar = Calendar.getInstance();
			selectedYear = calendar.get(Calendar.YEAR);
			selectedMonth = calendar.get(Calendar.MONTH); // Base 0
			int selectedDay = calendar.get(Calendar.DAY_OF_MONTH); // Base 1
			int selectedHour = calendar.get(Calendar.HOUR_OF_DAY);
			int selectedMinute = calendar.get(Calendar.MINUTE);

			// The month index is 0-based and the day index is day - 1. These match wheels whose
			// labels are 1..12 and 01..31.
			// The month goes first: moving it from a December or January left selected shifts the
			// year wheel and selectedYear, which are then set to now.
			setupWheel(monthWheel, new NumericWheelAdapter(getContext(), 1, 12, "%02d"), FEApplication.getAppContext().getString(R.string.util_month), selectedMonth);
			yearIndex = calendar.get(Calendar.YEAR) - minYear;
			setupWheel(yearWheel, new NumericWheelAdapter(getContext(), minYear, maxYear), FEApplication.getAppContext().getString(R.string.util_year), yearIndex);
			setupWheel(dayWheel, new DateDayAdapter(getContext(), selectedYear, selectedMonth), null, selectedDay - 1);
			setupWheel(hourWheel, new NumericWheelAdapter(getContext(), 0, 23), FEApplication.getAppContext().getString(R.string.util_hour), selectedHour);
			setupWheel(minuteWheel, new NumericWheelAdapter(getContext(), 0, 59, "%02d"), FEApplication.getAppContext().getString(R.string.util_minute), selectedMinute);
			titleView.setText(getSelectedText());
		}

		/**
		 * Although it is declared after the constructor, this field initializer runs before the
		 * constructor body, so bindListeners never adds null.
		 */
		private OnWheelChangedListener wheelListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Only year and month changes rebuild the day wheel, since they can change the
				// month length; day, hour and minute changes just refresh the title.
				switch (wheel.getId()) {
				case R.id.picker_wheelview01:
					selectedYear = minYear + newValue;
					dayWheel.setViewAdapter(new DateDayAdapter(getContext(), selectedYear, selectedMonth));
					break;
				case R.id.picker_wheelview02:
					selectedMonth = newValue;
					// 月份在1月和12月之间循环滚动时，同步调整年份
					if (oldValue < newValue && oldValue == 0 && newValue == 11) {
						yearWheel.setCurrentItem(--yearIndex);
					} else if (oldValue > newValue && oldValue == 11 && newValue == 0) {
						yearWheel.setCurrentItem(++yearIndex);
					}
					// Built after the possible year-wheel move above, using selectedYear as it
					// stands at that point.
					dayWheel.setViewAdapter(new DateDayAdapter(getContext(), selectedYear, selectedMonth));
					break;
				}
				titleView.setText(getSelectedText());
			}
		};

		private void bindListeners() {
			yearWheel.addChangingListener(wheelListener);
			monthWheel.addChangingListener(wheelListener);
			dayWheel.addChangingListener(wheelListener);
			hourWheel.addChangingListener(wheelListener);
			minuteWheel.addChangingListener(wheelListener);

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
						// Reset reports an empty string instead of reading the wheels.
						selectListener.onSelect(v, "");
					}
				}
			});
		}

		private void setupWheel(WheelView wheel, WheelViewAdapter adapter, String labelText, int currentItem) {
			wheel.setViewAdapter(adapter);
			// Cyclic wheels wrap around, which lets the month move directly between index 11 and 0
			// and so trigger the year change.
			wheel.setCyclic(true);
			wheel.setCurrentItem(currentItem);
		}
	}

	public String getSelectedText() {
		DecimalFormat df = new DecimalFormat("00");
		StringBuilder sb = new StringBuilder();
		// Each part comes from a wheel position: the year adds minYear back, the month adds 1 to
		// its zero-based index, and the rest are zero-padded, so month index 0 and hour 7 give
		// "01" and "07".
		sb.append(yearWheel.getCurrentItem() + minYear).append("-");
		sb.append(df.format((monthWheel.getCurrentItem() + 1))).append("-");
		sb.append(df.format(getSelectedDay())).append(" ");
		sb.append(df.format(hourWheel.getCurrentItem())).append(":");
		sb.append(df.format(minuteWheel.getCurrentItem()));
		return sb.toString();
	}

	private int getSelectedDay() {
		int days = ((DateDayAdapter) dayWheel.getViewAdapter()).getItemsCount();
		int selDay = dayWheel.getCurrentItem();
		// 选中项超出当月天数时回绕
		if (days < (selDay + 1)) {
			selDay = (selDay + 1) - days;
		} else {
			selDay = selDay + 1;
		}
		return selDay;
	}
}
