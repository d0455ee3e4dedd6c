/*
 * Each row is a CityAdapter.row text view, reused when one is recycled, showing the address of the
 * item at that position.
 */
package com.quavovik.coachcar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavovik.coachcar.domain.Address;

import java.util.List;

/**
 * 训练场地址列表：每行一个地址。
 */
public class AddressAdapter extends QuavoVikAdapter<Address.AddressDetail> {

	public AddressAdapter(Context context, List<Address.AddressDetail> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = CityAdapter.row(context, convertView);
		// A null address gives an empty row, so no stale text from a recycled row remains.
		row.setText(list.get(position).address);
		return row;
	}
}
