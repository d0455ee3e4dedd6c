/*
 * Adapter for a horizontal strip of day cells; each cell shows a weekday label, that day's order
 * count and its month and day. The first cell is always labelled "今天", and the others take their
 * weekday from the item's time in seconds. setSelectItem only stores an index; getView compares
 * each position with it and gives the matching cell a highlighted background and count colour,
 * while every other cell gets the default look.
 */
package com.quavovik.coachcar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavovik.coachcar.R;
import com.quavovik.coachcar.domain.OrderTimeList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HorizontalListViewAdapter extends BaseAdapter {
	/**
	 * The empty initial list is replaced by the list passed to the constructor, which is used
	 * directly.
	 */
	private List<OrderTimeList.OrderTime> orderTime = new ArrayList<OrderTimeList.OrderTime>();
	private LayoutInflater mInflater;
	/**
	 * Starts at 0, so the first cell (today) is highlighted until another index is set.
	 */
	private int selectItem = 0;
	
	
	
	public HorizontalListViewAdapter(Context context, List<OrderTimeList.OrderTime> orderTime) {
		mInflater = LayoutInflater.from(context);
		this.orderTime = orderTime;
	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	@Override
	public int getCount() {
		return orderTime.size();
	}

	@Override
	public Object getItem(int position) {
		return orderTime.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are the positions themselves.
		return position;
	}

	 /**
	  * Index 0 is Sunday to match Calendar.DAY_OF_WEEK minus one (SUNDAY is 1).
	  */
	 String[] weekOfDays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if(convertView==null){
			vh=new ViewHolder();
			convertView=mInflater.inflate(R.layout.order_time_list_hlv_item, null);
			vh.time=(TextView) convertView.findViewById(R.id.time);
			vh.ll=(LinearLayout) convertView.findViewById(R.id.rl_hlv);
			vh.num =(TextView) convertView.findViewById(R.id.num);
			vh.today=(TextView) convertView.findViewById(R.id.today);
			convertView.setTag(vh);
		}else{
			vh=(ViewHolder) convertView.getTag();
		}
		
		// Position 0 is labelled "今天" whatever its time field holds.
		if(position==0){
			vh.today.setText("今天");
		}else{
			int time = orderTime.get(position).time;//订单时间
			Calendar c = Calendar.getInstance();
			// The time is in seconds; multiplying by the long 1000L keeps values such as
			// 1,500,000,000 seconds from overflowing int.
			c.setTimeInMillis(time*1000L);
			// DAY_OF_WEEK runs 1 to 7, so SUNDAY gives 0 ("周日") and SATURDAY gives 6 ("周六"); the
			// check below keeps the index from going negative.
			int week = c.get(Calendar.DAY_OF_WEEK) - 1;
			if(week<0){
				week = 0;
			}
			vh.today.setText(weekOfDays[week]);
		}
		
		int num = orderTime.get(position).num;
		vh.num.setText(num+"个订单");	
		vh.time.setText(orderTime.get(position).month+"月"+orderTime.get(position).day+"日");
		// Both branches set all three text colours and the background, so a recycled cell loses
		// any earlier highlight.
		if (selectItem == position) {
			vh.today.setTextColor(mInflater.getContext().getResources().getColor(R.color.order_index_head));
			vh.num.setTextColor(mInflater.getContext().getResources().getColor(R.color.app_bg));
			vh.time.setTextColor(mInflater.getContext().getResources().getColor(R.color.order_index_head));
			vh.ll.setBackgroundResource(R.drawable.order_time_select);
        } else{	
        	vh.today.setTextColor(mInflater.getContext().getResources().getColor(R.color.order_index_head));
        	vh.num.setTextColor(mInflater.getContext().getResources().getColor(R.color.order_index_head));
			vh.time.setTextColor(mInflater.getContext().getResources().getColor(R.color.order_index_head));
        	vh.ll.setBackgroundResource(R.drawable.order_time_dafault);
        }
		return convertView;
	}

	class ViewHolder {
		TextView time;
		TextView num;
		TextView today;
		LinearLayout ll;
	}
}
