/*
 * Binds order-index entries to item_order_view rows, and each entry's type chooses the row form: 0
 * shows the add prompt, 1 an order with subject, course and status, 2 a calendar text. Before the
 * form is drawn, getView stores the ids and types of the current, previous and next entries in
 * instance fields. The connecting line and the subject-wide marks use them to see whether
 * neighbouring rows belong to the same order. Every getView call overwrites all six fields, so
 * their values only hold for the row being bound. Recycled rows keep their holder in the view tag.
 */
package com.quavovik.coachcar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavovik.coachcar.R;
import com.quavovik.coachcar.domain.OrderIndex;

import java.util.List;

public class OrderIndexAdapter extends QuavoVikAdapter<OrderIndex> {

	/**
	 * Ids and types of the row being bound and of its neighbours, set by getView for each row.
	 */
	private int lastId;
	private int currentId;
	private int nextId;
	private int lastType;
	private int currentType;

	private int nextType;
	private int viewCount; // 计算一下要循环的个数

	public OrderIndexAdapter(Context context, List<OrderIndex> list) {

		super(context, list);

		// The size is read once here and bounds the next-row lookup in getView. With 5 entries,
		// position 4 is not below 4, so that row gets nextId and nextType of -1.
		viewCount = list.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler mHodler;
		if (convertView == null) {
			mHodler = new ViewHodler();
			convertView = View.inflate(context, R.layout.item_order_view, null);
			mHodler.ll_bg = (LinearLayout) convertView.findViewById(R.id.ll_index_bg); // 科目2的或者科目3的对应的背景
			mHodler.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			mHodler.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			mHodler.tv_subject = (TextView) convertView.findViewById(R.id.tv_subject);
			mHodler.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			mHodler.ll_order = (LinearLayout) convertView.findViewById(R.id.ll_order);
			mHodler.tv_add = (TextView) convertView.findViewById(R.id.tv_add);
			mHodler.tv_calendar_content = (TextView) convertView.findViewById(R.id.tv_content);
			mHodler.vsub2 = convertView.findViewById(R.id.subject2);
			mHodler.vsub3 = convertView.findViewById(R.id.subject3);

			mHodler.sub2all = convertView.findViewById(R.id.subject2_all);
			mHodler.sub3all = convertView.findViewById(R.id.subject3_all);

			mHodler.v_line = convertView.findViewById(R.id.view_v_line);
			convertView.setTag(mHodler);
		} else {
			mHodler = (ViewHodler) convertView.getTag();
		}
		
		// This is the same value that is stored in currentType below; the row form is chosen from
		// it.
		int type = list.get(position).type;

		mHodler.tv_time.setText(list.get(position).getTime());

		// Every row refreshes the neighbour fields. The first row has no previous row and the last
		// row no next one: their id and type are -1 there, which no row has.
		currentId = list.get(position).id;
		lastId = position > 0 ? list.get(position - 1).id : -1; // 开始第一条数据时,获取不到前一个数据的id;最后一条时获取不到后一个数据的id
		nextId = position < viewCount - 1 ? list.get(position + 1).id : -1;

		currentType = list.get(position).type;
		lastType = position > 0 ? list.get(position - 1).type : -1;
		nextType = position < viewCount - 1 ? list.get(position + 1).type : -1;
		
		// A type change from the previous row, or else one to the next row, hides the line here.
		// The branches below set the line again for types 0, 1 and 2, so this outcome stands only
		// for rows of other types.
		if (currentType != lastType){  //  两者传递数据类型不同
			mHodler.v_line.setVisibility(View.GONE);
			if (currentId != lastId) { //  两者的ID不同， 视图连接线隐藏    科目2 科目3 
				mHodler.v_line.setVisibility(View.GONE);
			}
		}else if( currentType != nextType){  // 两者传递类型不同

			mHodler.v_line.setVisibility(View.GONE);
			if (currentId != nextId){   // 两者的ID不同，连接线隐藏
				mHodler.v_line.setVisibility(View.GONE);
			}
		}

		// Type 0 rows hide the order block, the calendar text and the line, and show only the add
		// prompt on the plain background.
		if (type == 0) {

			mHodler.v_line.setVisibility(View.GONE);
			mHodler.vsub2.setVisibility(View.INVISIBLE);
			mHodler.ll_bg.setBackgroundResource(R.drawable.item_index_backgroud);
			mHodler.tv_add.setVisibility(View.VISIBLE);
			mHodler.ll_order.setVisibility(View.INVISIBLE);
			mHodler.tv_calendar_content.setVisibility(View.GONE);

		}else if (1 == type) {
			
			if (currentId != lastId) { // 当订单ID不同时
				mHodler.v_line.setVisibility(View.VISIBLE);
			}
			
			// Every order row starts with the line shown; the subject branches below hide it on a
			// row that continues the previous row's order.
			mHodler.v_line.setVisibility(View.VISIBLE);
			
			mHodler.tv_add.setVisibility(View.GONE);
			mHodler.tv_calendar_content.setVisibility(View.GONE);
			mHodler.ll_order.setVisibility(View.VISIBLE);
			mHodler.tv_name.setText(list.get(position).getOrder_username());
			
	    	// Course 1 and 2 append a suffix to the subject label and other values append nothing.
	    	// For example, order_course 2 with order_type 3 gives the label 科目三,C2.
	    	int order_course = list.get(position).order_course;
			String subject = "";
			switch (order_course) {
			case 1:
				subject = ",C1";
				break;
			case 2:
				subject = ",C2";
				break;

			default:
				break;
			}
			
			int order_type = list.get(position).order_type;
			
			if (2 == order_type) { // 判断是不是科目二

				// Rows sharing an id with a neighbour are parts of one order: each shows sub2all,
				// and every part except the first hides the line. For example, with id 7 at
				// positions 3 and 4, row 3 matches only its next row and keeps the line, while row
				// 4 matches its previous row and hides it.
				if (currentId == lastId){   // 与前一条属于同一订单
					
					mHodler.v_line.setVisibility(View.GONE);
					mHodler.sub2all.setVisibility(View.VISIBLE);
					
				}else if (currentId == nextId){   // 与后一条属于同一订单
					
					mHodler.sub2all.setVisibility(View.VISIBLE);
					
				}else{
					
					// For a lone subject-two order, the line is shown and sub2all hidden only when
					// a neighbour is an order row. Otherwise sub2all keeps whatever the recycled
					// row had.
					if ( nextType == 1 || lastType == 1){  
						
						 mHodler.v_line.setVisibility(View.VISIBLE);
						 mHodler.sub2all.setVisibility(View.GONE);
						
					}
				}

				// The two subject markers are switched so only the subject-two one shows; the
				// subject-three branch does the reverse.
				mHodler.vsub2.setVisibility(View.VISIBLE);
				mHodler.vsub3.setVisibility(View.GONE);
				mHodler.ll_bg.setBackgroundResource(R.drawable.item_index_subject2_backgroud);
				mHodler.tv_subject.setText("科目二" + subject);
				mHodler.tv_subject.setTextColor(Color.parseColor("#ff6c02"));

			} else if (3 == order_type) {
				
				if (currentId == lastId){
					
					mHodler.sub3all.setVisibility(View.VISIBLE);
					mHodler.v_line.setVisibility(View.GONE);
					
				}else if (currentId == nextId){
					
					mHodler.sub3all.setVisibility(View.VISIBLE);
					
				}else{
					
					// A lone subject-three order always shows the line and hides sub3all, whatever
					// its neighbours are.
					mHodler.v_line.setVisibility(View.VISIBLE);
					mHodler.sub3all.setVisibility(View.GONE);
				}
				
				
				mHodler.vsub2.setVisibility(View.GONE);
				mHodler.vsub3.setVisibility(View.VISIBLE);
				mHodler.ll_bg.setBackgroundResource(R.drawable.item_index_subject3_backgroud);
				mHodler.tv_subject.setText("科目三" + subject);
				
				mHodler.tv_subject.setTextColor(Color.parseColor("#34b4f1"));
			}

			int status = list.get(position).order_status;
			// A recycled row may come from a confirmed or completed order: the background and
			// text colour start as inflated, and only some statuses set their own.
			mHodler.tv_state.setBackgroundResource(0);
			mHodler.tv_state.setTextColor(mHodler.tv_name.getTextColors());
			// Statuses -20, -30 and 40 set only the text and keep the reset colour and background.
			// An unlisted status does not even set the text, so it shows the recycled row's label.
			switch (status) {
			case -10: // 取消
				mHodler.tv_state.setText("取消");
				mHodler.tv_state.setTextColor(context.getResources().getColor(R.color.txt_black));
				break;

			case -20: // 取消确认
				mHodler.tv_state.setText("取消确认");
				break;

			case 0: // 等待支付

				mHodler.tv_state.setText("等待支付");
				mHodler.tv_state.setTextColor(context.getResources().getColor(R.color.red));
				break;

			case 10: // 已支付
				mHodler.tv_state.setText("已支付");
				mHodler.tv_state.setTextColor(context.getResources().getColor(R.color.order_state_org));
				break;

			case -30: // 已退款
				mHodler.tv_state.setText("已退款");
				break;

			case 20: // 已确认

				mHodler.tv_state.setText("已确认");
				mHodler.tv_state.setTextColor(context.getResources().getColor(R.color.state_comfirm));
				mHodler.tv_state.setBackgroundResource(R.drawable.done_bg);
				break;

			case 30: // 已完成
				mHodler.tv_state.setText("已完成");
				mHodler.tv_state.setBackgroundResource(R.drawable.done_bg);
				mHodler.tv_state.setTextColor(context.getResources().getColor(R.color.state_done));
				break;

			case 40: // 已评价
				mHodler.tv_state.setText("已评价");
				break;
			default:
				break;
			}

		} else if (2 == type) {

			// Calendar rows hide the order block, the add prompt and the line, and show
			// calendar_content on the plain background instead.
			mHodler.v_line.setVisibility(View.GONE);
			mHodler.vsub2.setVisibility(View.INVISIBLE);
			
			mHodler.tv_calendar_content.setVisibility(View.VISIBLE); // 显示calendar的TextView
			mHodler.ll_bg.setBackgroundResource(R.drawable.item_index_backgroud);
			mHodler.ll_order.setVisibility(View.INVISIBLE);
			mHodler.tv_add.setVisibility(View.GONE);
			mHodler.tv_calendar_content.setText(list.get(position).calendar_content);

		} 
		
		return convertView;
	}

}
