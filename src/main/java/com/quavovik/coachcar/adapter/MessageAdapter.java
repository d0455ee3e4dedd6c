/*
 * Binds each message entry to a row of the message_detail layout for a list view. getView reuses a
 * recycled row through a holder kept in the view tag, and loads the entry's type image by adding
 * its type_img path to a fixed base address. It then fills in the message text and the formatted
 * time, and shows or hides the new-message marker from the read flag.
 */
package com.quavovik.coachcar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavovik.coachcar.R;
import com.quavovik.coachcar.domain.MessageListInfo;
import com.quavovik.coachcar.imageFetcher.ImageFetcher;
import com.quavovik.coachcar.utils.DateFormatUtil;
import com.quavovik.coachcar.view.CircularImage;

import java.util.List;

public class MessageAdapter extends QuavoVikAdapter<MessageListInfo> {

	public MessageAdapter(Context context, List<MessageListInfo> list) {
		super(context, list);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHodler mHodler;
		// Only a freshly inflated row runs the four findViewById lookups; a recycled row gets the
		// same holder back from its tag.
		if (convertView == null) {
			mHodler = new ViewHodler();
			convertView = View.inflate(context, R.layout.message_detail, null);
			mHodler.img = (CircularImage) convertView.findViewById(R.id.msg_pic); // 消息类别图片，根据具体的类别来判断，
			mHodler.news = (TextView) convertView.findViewById(R.id.msg_new);
			mHodler.time = (TextView) convertView.findViewById(R.id.msg_time);
			mHodler.content = (TextView) convertView.findViewById(R.id.msg_content);
			convertView.setTag(mHodler);
		} else {

			mHodler = (ViewHodler) convertView.getTag();
		}

		// A new ImageFetcher is built on every getView call, so no fetcher instance is shared
		// between rows.
		ImageFetcher mImageFetcher = new ImageFetcher(context, 100);
		mImageFetcher.loadImage("https://api.coach.example/" + list.get(position).getType_img(), mHodler.img);
		mHodler.content.setText(list.get(position).getMessage());
		mHodler.time.setText(DateFormatUtil.formatYearM(list.get(position).getDatetime()));
		
		// 0: 未读, 1: 已读
		int see = list.get(position).isSee();
		// A flag of 0 shows the marker and 1 hides it; any other value leaves the marker as the
		// recycled row last had it.
		if (see == 0){
			mHodler.news.setVisibility(View.VISIBLE);
		}else if(see == 1){
			mHodler.news.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Holds the row's child views so rebinding a recycled row needs no lookups.
	 */
	class ViewHodler {
		CircularImage img;
		TextView news;
		TextView time;
		TextView content;

	}

}
