/*
 * Binds withdrawal record details to item_pick_record_detail rows for a list view, with a holder
 * in the view tag so recycled rows skip the view lookups. getView writes the number, date,
 * account, bank and amount as labelled text. It maps the record's status to a label, text colour
 * and background on a Button.
 */
package com.quavovik.coachcar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quavovik.coachcar.R;
import com.quavovik.coachcar.domain.ExtracRecord;
import com.quavovik.coachcar.utils.DateFormatUtil;

import java.util.List;

/**
 * 提现记录Adapter
 *
 */
public class RecordAdapter extends QuavoVikAdapter<ExtracRecord.RecordDetail> {

	public RecordAdapter(Context context, List<ExtracRecord.RecordDetail> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler mHodler;
		if (convertView == null) {
			mHodler = new ViewHodler();
			convertView = View.inflate(context, R.layout.item_pick_record_detail, null);
			mHodler.code = (TextView) convertView.findViewById(R.id.code);
			mHodler.time = (TextView) convertView.findViewById(R.id.time);
			mHodler.account = (TextView) convertView.findViewById(R.id.account);
			mHodler.bank = (TextView) convertView.findViewById(R.id.bank);
			mHodler.money = (TextView) convertView.findViewById(R.id.money);
			mHodler.state = (Button) convertView.findViewById(R.id.state);
			convertView.setTag(mHodler);
		} else {

			mHodler = (ViewHodler) convertView.getTag();
		}

		mHodler.code.setText("编号：" + list.get(position).number);
		
		// The int datetime goes straight to DateFormatUtil.formatYearMonthDay, so how it is read
		// as a date is up to that helper.
		int time = list.get(position).datetime;
		
		String yearMonthDay = DateFormatUtil.formatYearMonthDay(time);
		
		
		mHodler.time.setText(yearMonthDay);
		mHodler.account.setText("帐号：" + list.get(position).accounts);
		mHodler.bank.setText(list.get(position).bank);

		int state = list.get(position).status;
		// Statuses -1 and 0 share the pick_done_state background, while 1 uses pick_wait_state.
		// Any other status changes nothing on the Button, so a recycled row keeps the previous
		// record's label, colour and background.
		switch (state) {
		case -1: // 付款失败
			mHodler.state.setText("付款失败");
			mHodler.state.setTextColor(context.getResources().getColor(R.color.red_bg));
			mHodler.state.setBackgroundResource(R.drawable.pick_done_state);
			break;

		case 0: // 等待
			mHodler.state.setText("等待付款");
			mHodler.state.setTextColor(context.getResources().getColor(R.color.app_bg));
			mHodler.state.setBackgroundResource(R.drawable.pick_done_state);
			break;

		case 1: // 完成，已付款
			mHodler.state.setText("已付款");
			mHodler.state.setTextColor(context.getResources().getColor(R.color.state_comfirm));
			mHodler.state.setBackgroundResource(R.drawable.pick_wait_state);
			break;

		default:
			break;
		}

		// The amount is joined between the fixed label and the unit suffix in its own string form,
		// with no formatting applied.
		mHodler.money.setText("取现金额:¥" + list.get(position).money + "元");
		return convertView;
	}

	/**
	 * Caches the row's five TextViews and the status Button so rebinding a recycled row needs no
	 * lookups.
	 */
	class ViewHodler {
		TextView code;
		TextView time;
		TextView account;
		TextView bank;
		TextView money;
		Button state;
	}
}
