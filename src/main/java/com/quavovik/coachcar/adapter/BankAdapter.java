/*
 * List adapter for bank cards: each row shows an icon loaded from the fixed base address plus the
 * item's img path, the account number and the bank name. A view holder kept in the row's tag lets
 * recycled rows skip the findViewById lookups; context and list come from the QuavoVikAdapter
 * superclass.
 */
package com.quavovik.coachcar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavovik.coachcar.R;
import com.quavovik.coachcar.domain.BankCardList;
import com.quavovik.coachcar.imageFetcher.ImageFetcher;
import com.quavovik.coachcar.view.CircularImage;

import java.util.List;

/***
 * 银行卡
 */
public class BankAdapter extends QuavoVikAdapter<BankCardList.BankItem>{

	public BankAdapter(Context context, List<BankCardList.BankItem> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 ViewHodler mHodler;
		 if(convertView==null){
			 mHodler = new ViewHodler();
			 convertView = View.inflate(context, R.layout.item_bank_card_detail, null);
			 mHodler.ci_bank_icon = (CircularImage) convertView.findViewById(R.id.bank_card_pic);
			 mHodler.bank = (TextView) convertView.findViewById(R.id.card_subject);
			 mHodler.card = (TextView) convertView.findViewById(R.id.card_num);
			 
			 // The holder rides on the row so a recycled convertView can reuse its looked-up
			 // views.
			 convertView.setTag(mHodler);
		 }else {
			 mHodler = (ViewHodler) convertView.getTag();
		 }
		 	 // A new ImageFetcher is created on every bind.
		 	 ImageFetcher  fetcher = new ImageFetcher(context, 100);
			 // Every field is set on each bind, so a recycled row never shows the previous card's
			 // data.
			 fetcher.loadImage("https://api.lessons.example/" + list.get(position).img, mHodler.ci_bank_icon);
			 mHodler.card.setText(list.get(position).accounts);
			 mHodler.bank.setText(list.get(position).bankname);
		 return convertView;
	}
	

	class ViewHodler{
		CircularImage ci_bank_icon;
		TextView bank;
		TextView card;
	}
}
