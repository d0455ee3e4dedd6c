/*
 * Supplies 15 end-hour items whose shown labels run from 08 to 22, one hour later than the start
 * wheel at the same index. Its item text lags the label by one hour.
 */
package com.quavovik.coachcar.spinnerwheel.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavovik.coachcar.R;

import java.text.DecimalFormat;

/**
 * End hour adapter
 */
public class EndHourAdapter extends AbstractWheelTextAdapter {
	private View view;
	private TextView hours;
	private TextView month;
	/**
	 * Only the array's length is used; it fixes the item count at 15, indices 0 to 14.
	 */
	int[] hour = new int[15];
	DecimalFormat df = new DecimalFormat("00");
	int startIndex;

	/**
	 * Constructor
	 */
	public EndHourAdapter(Context context, int startIndex) {
		super(context, R.layout.time_picker_custom_date, 0);
		setItemTextResource(R.id.date);
		this.startIndex = startIndex;
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		view = super.getItem(index, cachedView, parent);
		hours = (TextView) view.findViewById(R.id.date);
		// The label is index+8, so index 0 shows "08" and index 14 shows "22".
		hours.setText(df.format(index + 8));
		return view;
	}

	@Override
	public int getItemsCount() {
		return hour.length;
	}

	// One hour less than the shown label; the caller adds the hour back
	@Override
	public CharSequence getItemText(int index) {
		return df.format(index + 7);
	}

}
