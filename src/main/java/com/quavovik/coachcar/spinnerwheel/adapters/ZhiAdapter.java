/*
 * Supplies a one-item wheel that only shows the separator label between the start and end times.
 * The activity never listens to this wheel or reads its value.
 */
package com.quavovik.coachcar.spinnerwheel.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavovik.coachcar.R;

/**
 * Separator adapter
 */
public class ZhiAdapter extends AbstractWheelTextAdapter {
	private View view;
	private TextView textview;
	/**
	 * The array's length, 1, is the item count, so index 0 is the only valid position.
	 */
	String[] zhi = new String[]{"至"};

	/**
	 * Constructor
	 */
	public ZhiAdapter(Context context) {
		super(context, R.layout.time_picker_custom_date, 0);
		setItemTextResource(R.id.date);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		view = super.getItem(index, cachedView, parent);
		textview = (TextView) view.findViewById(R.id.date);
		// The label comes straight from the array, so any index other than 0 would throw
		// ArrayIndexOutOfBoundsException.
		textview.setText(zhi[index]);
		return view;
	}

	@Override
	public int getItemsCount() {
		return zhi.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		return zhi[index];
	}

}
