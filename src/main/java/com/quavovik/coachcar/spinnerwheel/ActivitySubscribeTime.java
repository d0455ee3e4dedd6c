/*
 * A bottom-docked dialog-style activity for picking a time range on five wheels: start hour, start
 * minute, a fixed separator, end hour and end minute. Moving the start hour rebuilds the end-hour
 * wheel and jumps it to the same index, which shows the hour just after the start. On confirm, the
 * handler reads the item texts back from the adapters and turns the end text into an hour. It
 * rejects a range that does not end after it starts. Otherwise it returns a "duration" string to
 * the caller with result code 1.
 */
package com.quavovik.coachcar.spinnerwheel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.quavovik.coachcar.R;
import com.quavovik.coachcar.spinnerwheel.adapters.EndHourAdapter;
import com.quavovik.coachcar.spinnerwheel.adapters.EndMinuteAdapter;
import com.quavovik.coachcar.spinnerwheel.adapters.StartHourAdapter;
import com.quavovik.coachcar.spinnerwheel.adapters.StartMinuteAdapter;
import com.quavovik.coachcar.spinnerwheel.adapters.ZhiAdapter;

@SuppressLint("SimpleDateFormat")
public class ActivitySubscribeTime extends Activity implements
		OnWheelChangedListener, View.OnClickListener {
	public static String KEY = "ActivitySubscribeTime";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_picker_custom);
		View cancel = findViewById(R.id.cancel);
		View determine = findViewById(R.id.determine);
		cancel.setOnClickListener(this);
		determine.setOnClickListener(this);
		screenHeight = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
		// Widen the window to the full screen width, anchor it to the bottom and let its height
		// wrap the wheels; the changes take effect only through setAttributes.
		WindowManager.LayoutParams params = getWindow().getAttributes();

		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.gravity = Gravity.BOTTOM;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;

		getWindow().setAttributes(params);
		// Runs after setContentView, because the wheel lookups in initView need the inflated
		// layout.
		initView();
	}

	private AbstractWheel start_hour;
	private StartHourAdapter startHourAdapter;
	private AbstractWheel start_minute;
	private StartMinuteAdapter startMinuteAdapter;

	private AbstractWheel zhi;
	private ZhiAdapter zhiAdapter;

	private AbstractWheel end_hour;
	private EndHourAdapter endHourAdapter;
	private AbstractWheel end_minute;
	private EndMinuteAdapter endMinuteAdapter;
	private static int screenHeight;/* px */

	/**
	 * Each wheel gets its own adapter and starts at index 0; this activity listens for changes on
	 * the four time wheels but not on the one-item separator.
	 */
	private void initView() {

		start_hour = (AbstractWheel) findViewById(R.id.start_hour);
		startHourAdapter = new StartHourAdapter(ActivitySubscribeTime.this);
		start_hour.setViewAdapter(startHourAdapter);
		start_hour.addChangingListener(this);
		start_hour.setCurrentItem(0);

		start_minute = (AbstractWheel) findViewById(R.id.start_minute);
		startMinuteAdapter = new StartMinuteAdapter(ActivitySubscribeTime.this);
		start_minute.setViewAdapter(startMinuteAdapter);
		start_minute.addChangingListener(this);
		start_minute.setCurrentItem(0);

		zhi = (AbstractWheel) findViewById(R.id.zhi);
		zhiAdapter = new ZhiAdapter(ActivitySubscribeTime.this);
		zhi.setViewAdapter(zhiAdapter);
		zhi.setCurrentItem(0);

		end_hour = (AbstractWheel) findViewById(R.id.end_hour);
		// This is a placeholder; updateEndHour replaces this adapter whenever the start hour
		// changes.
		endHourAdapter = new EndHourAdapter(ActivitySubscribeTime.this, 0);
		end_hour.setViewAdapter(endHourAdapter);
		end_hour.addChangingListener(this);
		end_hour.setCurrentItem(0);

		end_minute = (AbstractWheel) findViewById(R.id.end_minute);
		endMinuteAdapter = new EndMinuteAdapter(ActivitySubscribeTime.this);
		end_minute.setViewAdapter(endMinuteAdapter);
		end_minute.addChangingListener(this);
		end_minute.setCurrentItem(0);

	}

	/**
	 * Only start-hour changes matter; changes on the other wheels are read only when the user
	 * confirms.
	 */
	@Override
	public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
		if (wheel == start_hour) {
			updateEndHour();
		}
	}

	/**
	 * Rebuilds the end hour wheel and moves it to the selected start hour
	 */
	private void updateEndHour() {
		endHourAdapter = new EndHourAdapter(ActivitySubscribeTime.this,
				start_hour.getCurrentItem());
		end_hour.setViewAdapter(endHourAdapter);
		// Using the same index on both wheels makes the end label one hour after the start label,
		// because the end adapter shows index+8 and the start adapter shows index+7. For example,
		// index 2 shows 09 to 10.
		end_hour.setCurrentItem(start_hour.getCurrentItem());
	}

	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		switch (viewid) {
		case R.id.cancel:
			finish();
			break;
		case R.id.determine:
			/*
			 * 点击确定，返回一个Intent给上一个activity
			 */
			String endhourItemText = (String) endHourAdapter
					.getItemText(end_hour.getCurrentItem());
			String startHourItemText = (String) startHourAdapter
					.getItemText(start_hour.getCurrentItem());

			// The end adapter's item text is one below its shown label, so adding 1 recovers the
			// displayed hour. For example, index 2 gives text "09", so endHour is 10.
			int endHour = Integer.parseInt(endhourItemText) + 1;
			int startHour = Integer.parseInt(startHourItemText);
			// An end hour at or before the start is rejected with a toast, and the activity stays
			// open. For example, end index 1 with start index 2 gives 8+1 = 9 ≤ 9.
			if (endHour <= startHour) {
				Toast.makeText(ActivitySubscribeTime.this, "请选择正确的时间段",
						Toast.LENGTH_SHORT).show();
			} else {
				// Hours lose their zero padding through String.valueOf, while the minutes stay
				// padded. For example, start index 2 and end index 2 give "9:00-10:00".
				String duration = String.valueOf(startHour)
						+ ":"
						+ startMinuteAdapter.getItemText(start_minute
								.getCurrentItem())
						+ "-"
						+ String.valueOf(endHour)
						+ ":"
						+ endMinuteAdapter.getItemText(end_minute
								.getCurrentItem());
				Intent intent = new Intent();
				intent.putExtra("duration", duration);
				setResult(1, intent);
				finish();
			}
			break;
		default:
			break;
		}

	}

}
