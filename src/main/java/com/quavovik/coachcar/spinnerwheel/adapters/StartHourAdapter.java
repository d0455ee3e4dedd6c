/*
 * Supplies 15 start-hour items, indices 0 to 14, shown and returned as two-digit hours 07 to 21.
 * Its label and item text always agree, so the picker parses the start hour directly.
 */
package com.quavovik.coachcar.spinnerwheel.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavovik.coachcar.R;

import java.text.DecimalFormat;

/**
 * Start hour adapter
 */
public class StartHourAdapter extends AbstractWheelTextAdapter {
	private View view;
	private TextView hours;
	private TextView month;
	/**
	 * Only the array's length is used; it sets the count to 15, matching the end-hour wheel so
	 * their indices line up.
	 */
	int[] hour = new int[15];
	DecimalFormat df = new DecimalFormat("00");

	/**
	 * Constructor
	 */
	public StartHourAdapter(Context context) {
		super(context, R.layout.time_picker_custom_date, 0);
		setItemTextResource(R.id.date);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		view = super.getItem(index, cachedView, parent);
		hours = (TextView) view.findViewById(R.id.date);
		// The label is index+7, so index 0 shows "07" and index 14 shows "21".
		hours.setText(df.format(index + 7));
		return view;
	}

	@Override
	public int getItemsCount() {
		return hour.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		return df.format(index + 7);
	}

}
