/*
 * A bottom dialog of five NumberPicker columns for picking a minute-precision time between two
 * bounds, returned as a "yyyy-MM-dd HH:mm" string. selectedCalendar is the one piece of state.
 * show parses the initial time into it, and every column change rebuilds it from the column
 * values. updatePickers clamps it to [startCalendar, endCalendar], then rewrites each column's
 * range and value from it. Confirm formats it and passes it to the ResultHandler.
 */
package com.pelbelor.o2opay.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import com.pelbelor.o2opay.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 底部弹出的日期时间选择框, 时间格式为 yyyy-MM-dd HH:mm, 可选范围为 [startTime, endTime]
 */
public class CustomDatePicker {

	private static final String FORMAT = "yyyy-MM-dd HH:mm";

	/**
	 * Called only from confirm. Cancel and a touch outside both dismiss without calling it.
	 */
	private final ResultHandler handler;
	private final Calendar startCalendar = Calendar.getInstance();
	private final Calendar endCalendar = Calendar.getInstance();
	/**
	 * Holds the current choice; the columns always show its fields after updatePickers.
	 */
	private final Calendar selectedCalendar = Calendar.getInstance();

	private final Dialog dialog;
	private final NumberPicker yearPicker;
	private final NumberPicker monthPicker;
	private final NumberPicker dayPicker;
	private final NumberPicker hourPicker;
	private final NumberPicker minutePicker;
	private final View timeLayout;

	/**
	 * Defaults to true. It is applied inside setRange, so changes take effect on the next
	 * updatePickers.
	 */
	private boolean isLoop = true;

	public CustomDatePicker(Context context, ResultHandler resultHandler, String startTime, String endTime) {
		this.handler = resultHandler;
		// A malformed bound makes parse throw IllegalArgumentException here, so the picker is
		// never built with bad bounds.
		startCalendar.setTime(parse(startTime));
		endCalendar.setTime(parse(endTime));
		startCalendar.set(Calendar.SECOND, 0);
		startCalendar.set(Calendar.MILLISECOND, 0);
		endCalendar.set(Calendar.SECOND, 0);
		endCalendar.set(Calendar.MILLISECOND, 0);

		dialog = new Dialog(context, R.style.action_sheet_dialog);
		dialog.setContentView(R.layout.custom_date_picker);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		yearPicker = (NumberPicker) dialog.findViewById(R.id.date_picker_year);
		monthPicker = (NumberPicker) dialog.findViewById(R.id.date_picker_month);
		dayPicker = (NumberPicker) dialog.findViewById(R.id.date_picker_day);
		hourPicker = (NumberPicker) dialog.findViewById(R.id.date_picker_hour);
		minutePicker = (NumberPicker) dialog.findViewById(R.id.date_picker_minute);
		timeLayout = dialog.findViewById(R.id.date_picker_time);

		NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// The day is first set to 1 so that getActualMaximum gives the length of the new
				// month. The day column is then capped to that length: day 31 with the month
				// switched to 4 becomes 30, instead of a lenient Calendar rolling over to the 1st
				// of month 5.
				selectedCalendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1,
						hourPicker.getValue(), minutePicker.getValue());
				int maxDay = selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				selectedCalendar.set(Calendar.DAY_OF_MONTH, Math.min(dayPicker.getValue(), maxDay));
				updatePickers();
			}
		};
		yearPicker.setOnValueChangedListener(changeListener);
		monthPicker.setOnValueChangedListener(changeListener);
		dayPicker.setOnValueChangedListener(changeListener);
		hourPicker.setOnValueChangedListener(changeListener);
		minutePicker.setOnValueChangedListener(changeListener);

		dialog.findViewById(R.id.date_picker_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.date_picker_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Only seconds-free fields are formatted, so the result always includes hour and
				// minute, even when the time columns are hidden.
				handler.handle(new SimpleDateFormat(FORMAT, Locale.CHINA).format(selectedCalendar.getTime()));
			}
		});
	}

	private static java.util.Date parse(String time) {
		try {
			return new SimpleDateFormat(FORMAT, Locale.CHINA).parse(time);
		} catch (ParseException e) {
			// The ParseException is wrapped in an unchecked exception, so the constructor and show
			// need no try block.
			throw new IllegalArgumentException("时间格式应为 " + FORMAT + ": " + time, e);
		}
	}

	/**
	 * 是否显示时和分
	 */
	public void showSpecificTime(boolean show) {
		timeLayout.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * 是否允许循环滚动
	 */
	public void setIsLoop(boolean isLoop) {
		this.isLoop = isLoop;
		// The wrap flag is only set inside setRange, so the columns are rebuilt to apply it at
		// once.
		updatePickers();
	}

	/**
	 * 弹出选择框并选中指定时间(超出范围时取最近的边界)
	 */
	public void show(String time) {
		// A time outside the bounds is moved to the nearest bound by updatePickers.
		selectedCalendar.setTime(parse(time));
		selectedCalendar.set(Calendar.SECOND, 0);
		selectedCalendar.set(Calendar.MILLISECOND, 0);
		updatePickers();
		dialog.show();
	}

	/**
	 * 把选中时间限制在范围内, 并按选中的年月日更新各列的可选范围和当前值
	 */
	private void updatePickers() {
		// Clamping comes before the fields are read, so no column can show a time outside the
		// bounds.
		if (selectedCalendar.before(startCalendar)) {
			selectedCalendar.setTime(startCalendar.getTime());
		} else if (selectedCalendar.after(endCalendar)) {
			selectedCalendar.setTime(endCalendar.getTime());
		}
		int year = selectedCalendar.get(Calendar.YEAR);
		int month = selectedCalendar.get(Calendar.MONTH) + 1;
		int day = selectedCalendar.get(Calendar.DAY_OF_MONTH);
		int hour = selectedCalendar.get(Calendar.HOUR_OF_DAY);
		// Each boundary flag holds only when every larger field equals the bound's. If the start
		// is in month 3 of year Y, months begin at 3 in year Y but at 1 in year Y+1.
		boolean startYear = year == startCalendar.get(Calendar.YEAR);
		boolean endYear = year == endCalendar.get(Calendar.YEAR);
		boolean startMonth = startYear && month == startCalendar.get(Calendar.MONTH) + 1;
		boolean endMonth = endYear && month == endCalendar.get(Calendar.MONTH) + 1;
		boolean startDay = startMonth && day == startCalendar.get(Calendar.DAY_OF_MONTH);
		boolean endDay = endMonth && day == endCalendar.get(Calendar.DAY_OF_MONTH);
		boolean startHour = startDay && hour == startCalendar.get(Calendar.HOUR_OF_DAY);
		boolean endHour = endDay && hour == endCalendar.get(Calendar.HOUR_OF_DAY);

		setRange(yearPicker, startCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.YEAR), year);
		setRange(monthPicker, startYear ? startCalendar.get(Calendar.MONTH) + 1 : 1,
				endYear ? endCalendar.get(Calendar.MONTH) + 1 : 12, month);
		// Outside the end month, the day range ends at the selected month's real length, such as
		// 28 or 29 for month 2.
		setRange(dayPicker, startMonth ? startCalendar.get(Calendar.DAY_OF_MONTH) : 1,
				endMonth ? endCalendar.get(Calendar.DAY_OF_MONTH) : selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH), day);
		setRange(hourPicker, startDay ? startCalendar.get(Calendar.HOUR_OF_DAY) : 0,
				endDay ? endCalendar.get(Calendar.HOUR_OF_DAY) : 23, hour);
		setRange(minutePicker, startHour ? startCalendar.get(Calendar.MINUTE) : 0,
				endHour ? endCalendar.get(Calendar.MINUTE) : 59, selectedCalendar.get(Calendar.MINUTE));
	}

	private void setRange(NumberPicker picker, int min, int max, int value) {
		// 先放宽最大值, 避免新旧范围不相交时出现 min > max
		picker.setMaxValue(Math.max(max, picker.getMaxValue()));
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(value);
		// Wrapping is reapplied on every call, so it follows isLoop after each range change.
		picker.setWrapSelectorWheel(isLoop);
	}

	/**
	 * Receives the confirmed time as a "yyyy-MM-dd HH:mm" string.
	 */
	public interface ResultHandler {
		void handle(String time);
	}
}
