/*
 * List adapter for comments: each row shows the commenter's avatar, name, comment text, a star
 * rating and a formatted date. Rows are recycled through a view holder stored in the view's tag,
 * and every field is rewritten on each bind so recycled rows show only the current item.
 */
package com.quavovik.coachcar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quavovik.coachcar.R;
import com.quavovik.coachcar.domain.MyComment;
import com.quavovik.coachcar.imageFetcher.ImageFetcher;
import com.quavovik.coachcar.utils.DateFormatUtil;
import com.quavovik.coachcar.view.CircularImage;

import java.util.List;

public class CommentAdapter extends QuavoVikAdapter<MyComment>{

	public CommentAdapter(Context context, List<MyComment> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler mHodler;
		// First use of a row inflates it and caches its child views in the holder; later binds
		// read the holder back from the tag.
		if(convertView==null){
			mHodler = new ViewHodler();
			convertView = View.inflate(context, R.layout.item_comments_detail, null);
			mHodler.ci_img = (CircularImage) convertView.findViewById(R.id.comment_pic);
			mHodler.phone_num = (TextView) convertView.findViewById(R.id.comment_phone); //评论者名称
			mHodler.time = (TextView) convertView.findViewById(R.id.comment_time);	//评论时间
			mHodler.content = (TextView) convertView.findViewById(R.id.comment_content);	//评论内容
			 mHodler.ratingbar = (RatingBar) convertView.findViewById(R.id.rb_comment);	//评论等级
			convertView.setTag(mHodler);
		}else {
			mHodler = (ViewHodler) convertView.getTag();
		}
		
		// A new ImageFetcher is built on every bind, loading the fixed base address plus the
		// item's "normal" path.
		ImageFetcher  fetcher = new ImageFetcher(context,100);
		fetcher.loadImage("https://api.lessons.example/" + list.get(position).normal, mHodler.ci_img);
		mHodler.phone_num.setText(list.get(position).name);	
		mHodler.content.setText(list.get(position).comment);   
		// The grade is halved with float division, so a grade of 7 shows 3.5 stars and 10 shows 5.
		mHodler. ratingbar.setRating(list.get(position).grade/2f);  //评论等级
		long  time = list.get(position).datetime;
		// The raw datetime is formatted into a year-month-day string by DateFormatUtil.
		String ymd = DateFormatUtil.formatYMD(time);
		mHodler.time.setText(ymd);															//评论时间
		 return convertView;	
	}
	
	
	class ViewHodler{
		CircularImage ci_img;
		TextView phone_num;
		TextView time;
		TextView content;
		RatingBar ratingbar;
	}

}
