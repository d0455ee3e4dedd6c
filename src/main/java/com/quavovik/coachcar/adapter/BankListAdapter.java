/*
 * Fills each row, a recycled or new CityAdapter.row text view, with the bankname of the Bank at
 * that position. The base class uses positions as item ids.
 */
package com.quavovik.coachcar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavovik.coachcar.domain.BankList;

import java.util.List;

/**
 * 可选银行列表：每行一个银行名称。
 */
public class BankListAdapter extends QuavoVikAdapter<BankList.Bank> {

	public BankListAdapter(Context context, List<BankList.Bank> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = CityAdapter.row(context, convertView);
		row.setText(list.get(position).bankname);
		return row;
	}
}
