/*
 * The three arrays match by index, from Monday at 0 to Sunday at 6: checkbox id, incoming key and
 * outgoing key. Reordering one array means reordering the others. Only the ok button returns data
 * with result 120; the back button finishes without a result.
 */
package com.quavovik.coachcar.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.quavovik.coachcar.R;

/**
 * Weekday picker. Shows the days passed in as "o1".."s7" (Monday..Sunday, 0 or 1) and returns
 * them with result code 120 as "one".."seven".
 */
public class ServiceRoundDayActivity extends WapperActivity {
	private static final String[] IN = {"o1", "t2", "t3", "f4", "f5", "s6", "s7"};
	private static final String[] OUT = {"one", "two", "three", "four", "five", "six", "seven"};
	private static final int[] IDS = {R.id.cb_day1, R.id.cb_day2, R.id.cb_day3, R.id.cb_day4,
			R.id.cb_day5, R.id.cb_day6, R.id.cb_day7};
	private CheckBox[] days = new CheckBox[7];

	@Override
	public void initView() {
		setContentView(R.layout.activity_service_round_day);
		for (int i = 0; i < 7; i++) {
			days[i] = (CheckBox) findViewById(IDS[i]);
			// Only the value 1 checks a box; a missing key or any other number leaves it
			// unchecked.
			days[i].setChecked(getIntent().getIntExtra(IN[i], 0) == 1);
		}
		findViewById(R.id.tv_back).setOnClickListener(this);
		findViewById(R.id.tv_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_ok:
			Intent data = new Intent();
			for (int i = 0; i < 7; i++) {
				// Every day is written, unchecked days as 0, so the caller gets all seven keys.
				data.putExtra(OUT[i], days[i].isChecked() ? 1 : 0);
			}
			setResult(120, data);
			finish();
			break;
		}
	}
}
