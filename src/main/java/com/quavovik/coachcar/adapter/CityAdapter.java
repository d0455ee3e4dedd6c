/*
 * Shows plain strings and also holds the shared row builder that the address and bank adapters
 * call. getView only sets the text; all styling happens once, when row creates a view.
 */
package com.quavovik.coachcar.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * 省份、城市列表：每行一个名称。
 */
public class CityAdapter extends QuavoVikAdapter<String> {

	public CityAdapter(Context context, List<String> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = row(context, convertView);
		row.setText(list.get(position));
		return row;
	}

	/**
	 * The one-line text row of the three plain list adapters: the recycled row, or a new one.
	 */
	static TextView row(Context context, View convertView) {
		// A recycled TextView is reused as it is, keeping the padding and style it was built with.
		if (convertView instanceof TextView) {
			return (TextView) convertView;
		}
		TextView row = new TextView(context);
		// 15 dp converted to pixels, for example 45 px at density 3.0. The cast truncates, so
		// density 1.5 gives 22, not 22.5.
		int pad = (int) (15 * context.getResources().getDisplayMetrics().density);
		row.setPadding(pad, pad, pad, pad);
		row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		row.setTextColor(0xFF333333);
		return row;
	}
}
