/*
 * Lets a coach choose a daily service time range with two 24-hour TimePickers and returns it as
 * "start-end". initView parses the incoming "servicetime" extra into starting hours and a minute
 * index. onResume applies those values and replaces the labels of each picker's minute spinner.
 * The change listeners clamp the start hour to at least 7 and the end hour to at most 22, and
 * rebuild tStart and tEnd. doneSubmit accepts the range only when the end is at least 3600 units
 * after the start, as measured by DateFormatUtil.
 */
package com.quavovik.coachcar.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.quavovik.coachcar.R;
import com.quavovik.coachcar.utils.DateFormatUtil;

import java.util.ArrayList;
import java.util.List;

public class TimePickActivity extends WapperActivity {
	protected static final String TAG = "TimePickActivity";
	private TimePicker tp_start;
	private TimePicker tp_end;
	/**
	 * Built by the listeners in "H:MM" form, for example "7:30"; they stay empty until the
	 * matching picker reports a change.
	 */
	private String tStart="";
	private String tEnd="";
	private String mStart;
	private String mEnd;
	private int hour_start;
	private int hour_end;
	private int teHour;
	private int tsHour;
	private int minute;
	/**
	 * Labels shown by the minute spinners: spinner value n displays minuts[n].
	 */
	String[] minuts={"00"};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_confirm:
			doneSubmit();
			break;
		default:
			break;
		}
	}

	@Override
	public void initView() {
		setContentView(R.layout.service_time_picker);
		// The extra must look like "8:00-18:00": splitting on "-" and ":" gives tsHour 8, teHour
		// 18 and start minute 0.
		String[] split = getIntent().getStringExtra("servicetime").split("-");
		tsHour = Integer.parseInt(split[0].split(":")[0]);
		teHour = Integer.parseInt(split[1].split(":")[0]);
		int tminute=Integer.parseInt(split[0].split(":")[1]);
		// minute holds a spinner index, not minutes: 0 when the start minute is 0 and 1 otherwise,
		// so "8:30-18:00" gives 1.
		if (tminute==0) {
			minute=0;
		}else {
			minute=1;
		}
		tp_start = (TimePicker) findViewById(R.id.start);
		tp_end = (TimePicker) findViewById(R.id.end);
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		TextView tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		tv_back.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);
		tp_start.setIs24HourView(true);
		tp_end.setIs24HourView(true);
		tp_start.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				hour_start = tp_start.getCurrentHour();
				int mimute_start = tp_start.getCurrentMinute();
				// Spinner index 0 means "00" and 1 means "30", and the same index is mirrored onto
				// the end picker so both share one minute value.
				if (mimute_start == 0) {
					mStart = "00";
					tp_end.setCurrentMinute(0);
				} else if(mimute_start==1){
					mStart = "30";
					tp_end.setCurrentMinute(30);
				}
				// Hours before 7 snap back to 7; picking 6 gives tStart "7:" followed by the
				// minute label.
				if (hour_start < 7) {
					Toast.makeText(getApplicationContext(),
							"开始时间最早为7：00", Toast.LENGTH_SHORT).show();
					tp_start.setCurrentHour(7);
					hour_start = 7;
				}
				tStart = hour_start + ":" + mStart;

			}
		});
		tp_end.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				hour_end = tp_end.getCurrentHour();
				// An end hour before the start hour moves the end picker to the start hour plus
				// one; with start 9 and end 8 it shows 10.
				if (hour_start > hour_end) {
					tp_end.setCurrentHour(hour_start + 1);
				}
				int mimute_end = tp_end.getCurrentMinute();
				if (mimute_end == 0) {
					mEnd = "00";
				} else if(mimute_end==1){
					mEnd = "30";
				}
				// Hours after 22 are clamped to 22 both in the picker and in hour_end before tEnd
				// is built.
				if (hour_end > 22) {
					Toast.makeText(getApplicationContext(),
							"结束时间最晚为22：00", Toast.LENGTH_SHORT).show();
					tp_end.setCurrentHour(22);
					hour_end = 22;
				}
				tEnd = hour_end + ":" + mEnd;
				


			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(TimePickActivity.this, "时间选择");
		// The saved hours and minute index are reapplied on every resume, and only then are the
		// minute spinners limited to the minuts labels.
		tp_start.setIs24HourView(true);
		tp_start.setCurrentHour(tsHour);
		tp_start.setCurrentMinute(minute);
		setMinuteValues(tp_start);
		
	
		tp_end.setIs24HourView(true);
		tp_end.setCurrentHour(teHour);
		tp_end.setCurrentMinute(minute);
		setMinuteValues(tp_end);
	
	}

	@SuppressLint("NewApi")
	private void setMinuteValues(ViewGroup viewGroup) {
		List<NumberPicker> npList = findNumberPicker(viewGroup);
		if (npList != null) {
			for (NumberPicker mMinuteSpinner : npList) {
				// The minute spinner is picked out by the resource id that appears in its toString
				// text.
				if (mMinuteSpinner.toString().contains("id/minute")) {
					mMinuteSpinner.setMinValue(0);
					// The value range 0..length-1 matches the label array exactly, as
					// setDisplayedValues needs at least as many labels as values.
					mMinuteSpinner.setMaxValue(minuts.length - 1);
					mMinuteSpinner.setDisplayedValues(minuts);
				}
			}
		}
	}

	/**
	 * Searches depth-first through nested LinearLayouts. The first nested layout that yields any
	 * NumberPicker returns its list at once, so pickers in later siblings are not collected.
	 */
	private List<NumberPicker> findNumberPicker(ViewGroup viewGroup) {
		List<NumberPicker> npList = new ArrayList<NumberPicker>();
		if (viewGroup != null) {
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				View child = viewGroup.getChildAt(i);
				if (child instanceof NumberPicker) {
					npList.add((NumberPicker) child);
				} else if (child instanceof LinearLayout) {
					List<NumberPicker> result = findNumberPicker((ViewGroup) child);
					if (result.size() > 0) {
						return result;
					}
				}
			}
		}
		return npList;
	}
	private void doneSubmit() {
		int tStartHM = DateFormatUtil.parseHourMinuteToInt(tStart);
		int tEndHM = DateFormatUtil.parseHourMinuteToInt(tEnd);
		// Any difference below 3600 is refused, and that covers an end before the start as well.
		int dis = tEndHM - tStartHM;
		if (dis<0 || dis<3600) {
			Toast.makeText(context, "服务时间至少一个小时", Toast.LENGTH_SHORT).show();
		}else {
			String time = tStart+"-"+tEnd;
			// On success the caller gets result code 1 and "duration", for example "8:00-18:00".
			setResult(1, new Intent().putExtra("duration", time));
			finish();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(TimePickActivity.this, "时间选择");
	}
}
