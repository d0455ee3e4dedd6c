/*
 * Binds one past-order row per item: a licence-type and subject badge, order number, a status
 * label coloured by status code, student name and sex, avatar, practice count, address, service
 * note, order time, price, duration and appointment date. Rows are recycled through a view holder
 * in the view's tag. Several switches set a view only for the codes they list, so the status badge
 * resets its background first, while the subject badge and sex label set nothing for unlisted
 * codes. Prices are shown with two decimals and times go through DateFormatUtil.
 */
package com.quavovik.coachcar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavovik.coachcar.R;
import com.quavovik.coachcar.domain.OrderList;
import com.quavovik.coachcar.imageFetcher.ImageFetcher;
import com.quavovik.coachcar.utils.DateFormatUtil;
import com.quavovik.coachcar.view.CircularImage;

import java.text.DecimalFormat;
import java.util.List;

/***
 * 历史订单
 */
public class HistoryOrderAdapter extends  QuavoVikAdapter<OrderList>{


	public HistoryOrderAdapter(Context context, List<OrderList> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler mHodler;
		// A new row inflates order_today and caches all thirteen child views; a recycled row takes
		// them back from its tag.
		if(convertView==null){
			mHodler = new ViewHodler();
			convertView = View.inflate(context, R.layout.order_today, null);
			mHodler.iv_pic = (CircularImage) convertView.findViewById(R.id.iv_pic);
			mHodler.tv_subject = (TextView) convertView.findViewById(R.id.tv_subject);
			 mHodler.tv_ordernum = (TextView) convertView.findViewById(R.id.tv_ordernum);
			 mHodler.tv_ordertime = (TextView) convertView.findViewById(R.id.tv_ordertime);
			 mHodler.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			 mHodler.tv_sex = (TextView) convertView.findViewById(R.id.tv_sex);
			 mHodler.tv_degree = (TextView) convertView.findViewById(R.id.tv_degree);
			 mHodler.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			 mHodler.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			 mHodler.tv_pretime = (TextView) convertView.findViewById(R.id.tv_pretime);
			 mHodler.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			 mHodler.duration = (TextView) convertView.findViewById(R.id.duration);			 
			 mHodler.service_description = (TextView) convertView.findViewById(R.id.service_description);
			convertView.setTag(mHodler);
		}else {
			mHodler = (ViewHodler) convertView.getTag();
		}
		
		//驾照类型
		String subjectc = "";
		// Course 0 maps to "未知", 1 to C1, 2 to C2; any other value leaves the prefix empty, so the
		// badge reads "/科目二" or "/科目三".
		int course_subject = list.get(position).course;
		switch (course_subject) {
		case 0:
			subjectc = "未知";
			break;
		case 1:
			subjectc = "C1";
			break;
		case 2:
			subjectc = "C2";
			break;
		default:
			break;
		}
		
		int type = list.get(position).type;		//科目
		// Only types 2 and 3 set the badge's text, colour and background; other types set nothing,
		// so the view keeps whatever it showed before.
		switch (type) {
		case 2:
			 mHodler.tv_subject.setText(subjectc+"/科目二");
			 // Colour resources are looked up through the context on every bind.
			 mHodler.tv_subject.setTextColor(context.getResources().getColor(R.color.app_bg));
			 mHodler.tv_subject.setBackgroundResource(R.drawable.subject2);
			break;
		case 3:
			 mHodler.tv_subject.setText(subjectc+"/科目三");
			 mHodler.tv_subject.setTextColor(context.getResources().getColor(R.color.blue));
			 mHodler.tv_subject.setBackgroundResource(R.drawable.subject3);
			break;

		default:
			break;
		}
		mHodler.tv_ordernum.setText("订单号:"+list.get(position).ordernumber);		//订单号
		
		// Negative codes are refunds or cancellations and show gray. 0 is awaiting payment in red.
		// 10 to 40 step through paid, confirmed, completed and rated. Only 20 and 30 set a
		// background; a recycled row starts without one, and an unlisted status keeps its colour.
		mHodler.tv_state.setBackgroundResource(0);
		switch (list.get(position).status) {
		case -30:
			mHodler.tv_state.setText("已退款");																	//已退款
			mHodler.tv_state.setTextColor(context.getResources().getColor(R.color.gray));
			break;
		case -20:
			mHodler.tv_state.setText("取消确认");																	//取消确认
			mHodler.tv_state.setTextColor(context.getResources().getColor(R.color.gray));
			break;
		case -10:																				
			mHodler.tv_state.setText("已取消");																	//已取消
			mHodler.tv_state.setTextColor(context.getResources().getColor(R.color.gray));
			break;
		case 0:
			mHodler.tv_state.setText("等待支付");
			mHodler.tv_state.setTextColor(context.getResources().getColor(R.color.red));
			break;
		case 10:
			mHodler.tv_state.setText("已支付");			
			mHodler.tv_state.setTextColor(context.getResources().getColor(R.color.app_bg));
			break;
		case 20:
			mHodler.tv_state.setText("已确认");																		//已确认
			mHodler.tv_state.setTextColor(context.getResources().getColor(R.color.state_comfirm));	
			mHodler.tv_state.setBackgroundResource(R.drawable.done_bg);
			break;
		case 30:
			mHodler.tv_state.setText("已完成");																//已完成
			mHodler.tv_state.setBackgroundResource(R.drawable.done_bg);
			mHodler.tv_state.setTextColor(context.getResources().getColor(R.color.state_done));
			break;
		case 40:
			mHodler.tv_state.setText("已评价");																//已评价
			mHodler.tv_state.setTextColor(context.getResources().getColor(R.color.gray));
			break;

		default:
			break;
		}
		  mHodler.tv_name.setText(list.get(position).name);     //名字
		  int sex = list.get(position).sex;                   //性别
		  // 0 shows "女", 1 shows "男"; other values set nothing and the label keeps its previous
		  // text.
		  switch (sex) {
			case 0:
				 mHodler.tv_sex.setText("女");
				break;
			case 1:
				 mHodler.tv_sex.setText("男");
				
				break;

			default:
				break;
			}
		  
		  
		  // A new ImageFetcher is created on each bind to load the avatar from the fixed base
		  // address plus the item's "normal" path.
		  ImageFetcher  fetcher = new ImageFetcher(context,100);
		  fetcher.loadImage("https://api.lessons.example/" + list.get(position).normal,mHodler. iv_pic);
		  // A count of 12 reads "练习: 12次".
		  mHodler.tv_degree.setText("练习: "+list.get(position).num+"次");	   //训练次数
		  mHodler.tv_address.setText(list.get(position).address);				   //训练地址
		  mHodler.service_description.setText(list.get(position).explain);
		//订单时间
		  String yearMonthDay = DateFormatUtil.formatYearM(list.get(position).datetime);
		  // The order's datetime is formatted by DateFormatUtil.formatYearM, a different formatter
		  // from the one used for the appointment below.
		  mHodler.tv_ordertime.setText("订单时间:  "+yearMonthDay);					   

		  double money = list.get(position).money;
				// The "0.00" pattern always prints two decimals and rounds half-even by default:
				// 85.5 becomes "¥85.50元" and 3 becomes "¥3.00元".
				DecimalFormat decimalFormat=new DecimalFormat("0.00");				
				String format = decimalFormat.format(money);
		  mHodler.tv_money.setText("¥"+format+"元");   // 价格
		  mHodler.duration.setText(list.get(position).duration+"小时");    //时长
		  // The appointment time is formatted as a year-month-day string.
		  String ymd = DateFormatUtil.formatYMD(list.get(position).appointment);
		  mHodler.tv_pretime.setText(ymd);  	   //预约时间
		 return convertView;
	}

	class ViewHodler{
		CircularImage iv_pic;
		 TextView tv_ordertime,tv_name,tv_sex,tv_degree,tv_address,tv_money,tv_state,duration,tv_ordernum,tv_pretime,service_description;
		 TextView tv_subject;
	}
}
