/*
 * Shows a dialog with a date picker above a 24-hour time picker, both set from the given
 * date-time. On confirm it writes the picked moment into the TextView; cancel leaves the TextView
 * unchanged.
 */
package com.quavovik.coachcar.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期时间选择对话框：确定后把 "yyyy-MM-dd kk:mm" 写入 TextView
 */
public class DateTimePickDialogUtil {
	/**
	 * kk counts hours from 1 to 24, so hour 0 is written as 24.
	 */
	private static final String PATTERN = "yyyy-MM-dd kk:mm";
	private final Activity activity;
	private final String initDateTime;

	/** initDateTime 是 DateFormatUtil.formatYearMonthDay 的 "yyyy年MM月dd日  kk:mm"，不合格式时从当前时间开始 */
	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public void dateTimePicKDialog(final TextView inputDate) {
		final Calendar calendar = Calendar.getInstance();
		try {
			// The input pattern has two spaces before the time; text that does not parse leaves
			// calendar at the current time.
			calendar.setTime(new SimpleDateFormat("yyyy年MM月dd日  kk:mm").parse(initDateTime));
		} catch (ParseException e) {
			// 保持当前时间
		}
		final DatePicker datePicker = new DatePicker(activity);
		// DatePicker and Calendar both number months from 0, so the month passes through
		// unchanged.
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		final TimePicker timePicker = new TimePicker(activity);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(datePicker);
		layout.addView(timePicker);
		ScrollView scrollView = new ScrollView(activity);
		// The scroll view lets both pickers be reached on a short screen.
		scrollView.addView(layout);
		new AlertDialog.Builder(activity).setView(scrollView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the five picked fields change; the calendar keeps its seconds,
						// which the output pattern does not show.
						calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute());
						inputDate.setText(new SimpleDateFormat(PATTERN).format(calendar.getTime()));
					}
				}).setNegativeButton("取消", null).show();
	}
}
