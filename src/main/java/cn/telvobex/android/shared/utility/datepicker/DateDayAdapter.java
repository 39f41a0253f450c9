/*
 * Supplies a day wheel with one row per day of a month, each labelled with a two-digit day and the
 * weekday abbreviation from the default locale.
 */
package cn.telvobex.android.shared.utility.datepicker;

import android.content.Context;

import com.kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateDayAdapter extends AbstractWheelTextAdapter {

	private Calendar calendar = null;
	private int year;
	private int month;
	private int firstDay;
	private int lastDay;
	private DateFormat dateFormat;

	public DateDayAdapter(Context context, int year, int month) {
		super(context);
		this.year = year;
		this.month = month;
		calendar = Calendar.getInstance();
		// 以当月1日为准，避免日期溢出到下个月
		calendar.set(this.year, this.month, 1);
		this.firstDay = 1;
		this.lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		dateFormat = new SimpleDateFormat("EEE");
	}

	@Override
	public int getItemsCount() {
		return lastDay - firstDay + 1;
	}

	@Override
	protected CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			// The index is zero-based: in a 30-day month the rows run from index 0 to 29, and
			// index 4 maps to day 5, shown as "05" followed by that day's weekday.
			int day = firstDay + index;
			calendar.set(year, month, day);
			return String.format("%02d", day) + dateFormat.format(calendar.getTime());
		}
		return null;
	}
}
