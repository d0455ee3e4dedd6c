/*
 * Supplies the end-minute wheel with a single item, index 0, which both shows and returns "00".
 * The selected end minute is therefore always on the hour.
 */
package com.quavovik.coachcar.spinnerwheel.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavovik.coachcar.R;

import java.text.DecimalFormat;

/**
 * End minute adapter
 */
public class EndMinuteAdapter extends AbstractWheelTextAdapter {
	private View view;
	private TextView minutes;
	private TextView month;
	/**
	 * Only the length is read, so the wheel has exactly one item.
	 */
	int[] minute = new int[1];
	DecimalFormat df = new DecimalFormat("00");

	/**
	 * Constructor
	 */
	public EndMinuteAdapter(Context context) {
		super(context, R.layout.time_picker_custom_date, 0);
		setItemTextResource(R.id.date);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		view = super.getItem(index, cachedView, parent);
		minutes = (TextView) view.findViewById(R.id.date);
		// DecimalFormat "00" pads to two digits, so index 0 renders as "00", matching getItemText.
		minutes.setText(df.format(index));
		return view;
	}

	@Override
	public int getItemsCount() {
		return minute.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		return df.format(index);
	}

}
