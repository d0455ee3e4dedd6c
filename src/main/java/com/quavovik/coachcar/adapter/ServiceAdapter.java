/*
 * Binds each coach service record to a reused row view, showing the course and exam-subject label,
 * date, address, description, hourly price, time window, seven weekday markers and an on/off
 * switch that restyles the row. A tap on the switch first updates the record's status and the
 * row's look. It then shows a progress dialog and calls changeServiceState, which on a background
 * thread posts the new status through loadData and then dismisses the dialog. The session token is
 * read once from the "QUAVOVIK_AXC" preferences at construction and used for every request.
 * loadData clears the stored login fields when the server reports code 10018.
 */
package com.quavovik.coachcar.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.kyleduo.switchbutton.SwitchButton;
import com.quavovik.coachcar.R;
import com.quavovik.coachcar.activity.LogInActivity;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.domain.ServiceList;
import com.quavovik.coachcar.net.ConnectNetUtils;
import com.quavovik.coachcar.net.NetUtils;
import com.quavovik.coachcar.utils.DateFormatUtil;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.utils.Util;
import com.quavovik.coachcar.view.CustomProgress;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

/**
 * 教练的服务列表适配器  
 */
public class ServiceAdapter extends QuavoVikAdapter<ServiceList> {

	/**
	 * Read once in the constructor; changeServiceState skips the network call when it is null or
	 * empty.
	 */
	private String token;
	/**
	 * Preferences file holding the token and login fields; loadData clears them on a code 10018
	 * reply.
	 */
	private SharedPreferences sp;

	public ServiceAdapter(Context context, List<ServiceList> list) {
		super(context, list);
		sp = context.getSharedPreferences("QUAVOVIK_AXC", Context.MODE_PRIVATE);
		token = sp.getString("TOKEN", null);

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Final so the switch's click listener can reach this row's views.
		final ViewHodler mHodler;

		// With no row to recycle, the layout is inflated and its views are looked up once and
		// cached in the tag; otherwise the cached holder is reused.
		if (convertView == null) {
			mHodler = new ViewHodler();

			convertView = View.inflate(context, R.layout.item_service_detail, null);
			mHodler.ll_service = (LinearLayout) convertView.findViewById(R.id.ll_service);
			mHodler.subject = (TextView) convertView.findViewById(R.id.tv_subject);
			mHodler.ordertime = (TextView) convertView.findViewById(R.id.tv_ordertime);
			mHodler.address = (TextView) convertView.findViewById(R.id.tv_address);
			mHodler.servicetime = (TextView) convertView.findViewById(R.id.tv_service_time);
			mHodler.money = (TextView) convertView.findViewById(R.id.tv_service_money);
			mHodler.degree = (TextView) convertView.findViewById(R.id.tv_service_count);
			mHodler.des = (TextView) convertView.findViewById(R.id.tv_state);
			mHodler.sb_state = (SwitchButton) convertView.findViewById(R.id.sb_state);
			mHodler.rg = (RadioGroup) convertView.findViewById(R.id.service_rg_main);
			mHodler.service_description = (TextView) convertView.findViewById(R.id.service_description);
			mHodler.ll_service = (LinearLayout) convertView.findViewById(R.id.ll_service);

			convertView.setTag(mHodler);
		} else {
			mHodler = (ViewHodler) convertView.getTag();
		}
		// Course code 0 gives "未知", 1 gives "C1" and 2 gives "C2"; any other value leaves the
		// prefix empty.
		String subjectc = "";
		// 添加科目内容
		int type = list.get(position).type;// 服务类型：2科目二，3科目三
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

		// Only types 2 and 3 set the label; for any other type a recycled row keeps whatever text
		// it showed before.
		switch (type) {
		case 2:
			mHodler.subject.setText(subjectc + "/科目二");
			break;
		case 3:
			mHodler.subject.setText(subjectc + "/科目三");
			break;

		default:
			break;
		}

		mHodler.ordertime.setText(DateFormatUtil.formatYMD(list.get(position).datetime));
		mHodler.address.setText(list.get(position).address);
		mHodler.service_description.setText(list.get(position).explain);
		// 设置价格
		double price = list.get(position).price;
		// For example, price 120.5 formats as "120.50", which gives "¥120.50元/小时".
		DecimalFormat formater = new DecimalFormat("0.00");
		String format3 = formater.format(price);
		String total = "¥" + format3 + "元";
		String str = total + "/小时";
		// total is a prefix of str, so start is 0 and end is total.length(); only the amount gets
		// the 20dp size and orange color, and "/小时" stays plain.
		int start = str.indexOf(total);
		int end = start + total.length();
		SpannableString style = new SpannableString(str);
		// 大小
		style.setSpan(new AbsoluteSizeSpan(20, true), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		// 颜色
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6c02")), start, end,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		mHodler.money.setText(style);

		// For example, num 3 shows "服务:3次".
		mHodler.degree.setText("服务:"+list.get(position).num+"次");
		// 设置时间
		int tstart = list.get(position).start;
		int tend = list.get(position).end;
		int tminute = list.get(position).minute;
		// For example, start 8, end 10 and minute 5 give "8:05-10:05"; the same minute is used for
		// both ends.
		DecimalFormat format = new DecimalFormat("00");
		String format2 = format.format(tminute);
		mHodler.servicetime.setText(tstart + ":" + format2 + "-" + tend + ":" + format2);
		// 星期几
		int mon = list.get(position).mon;
		int tue = list.get(position).tue;
		int wed = list.get(position).wed;
		int thu = list.get(position).thu;
		int fri = list.get(position).fri;
		int sat = list.get(position).sat;
		int sun = list.get(position).sun;

		// For each weekday, flag 1 marks the matching radio-group child (index 0 for mon through 6
		// for sun) as selected with white text, and 0 unselects it with gray text; any other value
		// leaves the recycled state as it was.
		RadioButton rbone = (RadioButton) mHodler.rg.findViewById(R.id.one);
		switch (mon) {

		case 0:
			mHodler.rg.getChildAt(0).setSelected(false);
			rbone.setTextColor(Color.GRAY);

			break;
		case 1:
			mHodler.rg.getChildAt(0).setSelected(true);
			rbone.setTextColor(Color.WHITE);

			break;

		default:
			break;
		}

		RadioButton rbtwo = (RadioButton) mHodler.rg.findViewById(R.id.two);
		switch (tue) {
		case 0:
			mHodler.rg.getChildAt(1).setSelected(false);
			rbtwo.setTextColor(Color.GRAY);
			break;
		case 1:
			mHodler.rg.getChildAt(1).setSelected(true);
			rbtwo.setTextColor(Color.WHITE);
			break;

		default:
			break;
		}

		RadioButton rbthree = (RadioButton) mHodler.rg.findViewById(R.id.three);
		switch (wed) {
		case 0:
			mHodler.rg.getChildAt(2).setSelected(false);
			rbthree.setTextColor(Color.GRAY);
			break;
		case 1:
			mHodler.rg.getChildAt(2).setSelected(true);
			rbthree.setTextColor(Color.WHITE);
			break;

		default:
			break;
		}

		RadioButton rbfour = (RadioButton) mHodler.rg.findViewById(R.id.four);
		switch (thu) {
		case 0:
			mHodler.rg.getChildAt(3).setSelected(false);
			rbfour.setTextColor(Color.GRAY);
			break;
		case 1:
			mHodler.rg.getChildAt(3).setSelected(true);
			rbfour.setTextColor(Color.WHITE);
			break;

		default:
			break;
		}

		RadioButton rbfive = (RadioButton) mHodler.rg.findViewById(R.id.five);
		switch (fri) {
		case 0:
			mHodler.rg.getChildAt(4).setSelected(false);
			rbfive.setTextColor(Color.GRAY);
			break;
		case 1:
			mHodler.rg.getChildAt(4).setSelected(true);
			rbfive.setTextColor(Color.WHITE);
			break;

		default:
			break;
		}

		RadioButton rbsix = (RadioButton) mHodler.rg.findViewById(R.id.six);
		switch (sat) {
		case 0:
			mHodler.rg.getChildAt(5).setSelected(false);
			rbsix.setTextColor(Color.GRAY);
			break;
		case 1:
			mHodler.rg.getChildAt(5).setSelected(true);
			rbsix.setTextColor(Color.WHITE);
			break;

		default:
			break;
		}

		RadioButton rbseven = (RadioButton) mHodler.rg.findViewById(R.id.seven);
		switch (sun) {
		case 0:
			mHodler.rg.getChildAt(6).setSelected(false);
			rbseven.setTextColor(Color.GRAY);
			break;
		case 1:
			mHodler.rg.getChildAt(6).setSelected(true);
			rbseven.setTextColor(Color.WHITE);
			break;

		default:
			break;
		}

		// 开启动画
		final AlphaAnimation aa_open = new AlphaAnimation(0.1f, 1.0f);
		aa_open.setDuration(1000);
		// 关闭动画
		final AlphaAnimation aa_close = new AlphaAnimation(1.0f, 0.5f);
		aa_close.setDuration(1000);

		// 添加开关背景颜色
		// status状态：1表示开，0表示关
		int status = list.get(position).status;
		switch (status) {
		case 0:
			mHodler.des.setText("关");
			mHodler.ll_service.setBackgroundResource(R.drawable.service_close_backgroud);
			if (type == 2) {
				mHodler.subject.setTextColor(Color.parseColor("#838383"));
				mHodler.subject.setBackgroundResource(R.drawable.subject2_close);
			} else if (type == 3) {
				mHodler.subject.setTextColor(Color.parseColor("#838383"));
				mHodler.subject.setBackgroundResource(R.drawable.subject3_close);
			}

			mHodler.sb_state.setChecked(false);

			break;
		case 1:
			mHodler.des.setText("开");
			mHodler.ll_service.setBackgroundResource(R.drawable.about_round_white_background);
			if (type == 2) {
				mHodler.subject.setTextColor(Color.parseColor("#ff6c02"));
				mHodler.subject.setBackgroundResource(R.drawable.subject2);
			} else if (type == 3) {
				mHodler.subject.setTextColor(Color.parseColor("#34b4f1"));
				mHodler.subject.setBackgroundResource(R.drawable.subject3);
			}

			mHodler.sb_state.setChecked(true);

			break;

		default:
			break;
		}
		// 开关状态转换
		mHodler.sb_state.setOnClickListener(new View.OnClickListener() {
			// Parameter map owned by this listener; it is cleared before each request so it holds
			// only sid and status.
			HashMap<String, Object> params = new HashMap<String, Object>();
			// 获取当前的索引值
			final int currentIndex = position;

			@Override
			public void onClick(View v) {
				// The switch has already toggled when onClick runs, so unchecked means the user
				// just turned the service off.
				if (!mHodler.sb_state.isChecked()) {

					// The record is updated before the request, so a rebind of this row already
					// shows the new status.
					list.get(currentIndex).setStatus(0);
					mHodler.des.setText("关");
					mHodler.ll_service.startAnimation(aa_close);
					mHodler.ll_service.setBackgroundResource(R.drawable.service_close_backgroud);
					if (type == 2) {
						mHodler.subject.setTextColor(Color.parseColor("#838383"));
						mHodler.subject.setBackgroundResource(R.drawable
								.subject2_close);
					} else if (type == 3) {
						mHodler.subject.setTextColor(Color.parseColor("#838383"));
						mHodler.subject.setBackgroundResource(R.drawable
								.subject3_close);
					}
					
					params.clear();
					// The sid of the bound record identifies which service the server should
					// switch off.
					params.put("sid", list.get(position).sid);
					params.put("status", 0);
					// The dialog is shown here on the UI thread and dismissed by
					// changeServiceState's worker thread once the request ends.
					CustomProgress.getInstance(context);
					CustomProgress.show(context, false, null);
					changeServiceState("https://api.coachapp.example/coach.php/Service/editStatus",params);

				} else {
					
					// Checked after the tap means the service was turned on; the same steps run
					// with the open styling and status 1.
					mHodler.des.setText("开");
					list.get(currentIndex).setStatus(1);
					mHodler.ll_service.startAnimation(aa_open);
					mHodler.ll_service
							.setBackgroundResource(R.drawable.about_round_white_background);
					if (type == 2) {
						mHodler.subject.setTextColor(Color.parseColor("#ff6c02"));
						mHodler.subject.setBackgroundResource(R.drawable.subject2);
					} else if (type == 3) {
						mHodler.subject.setTextColor(Color.parseColor("#34b4f1"));
						mHodler.subject.setBackgroundResource(R.drawable.subject3);
					}
					
					params.clear();
					// 改变上面的数据
					params.put("sid", list.get(position).sid);
					params.put("status", 1);
					CustomProgress.getInstance(context);
					CustomProgress.show(context, false, null);
					// 开始数据请求
					changeServiceState("https://api.coachapp.example/coach.php/Service/editStatus",params);

				}
			}
		});

		return convertView;
	}


	/**
	 * Cached child views of one service row, stored in the row's tag.
	 */
	class ViewHodler {
		SwitchButton sb_state;
		LinearLayout ll_service;
		TextView des;
		TextView degree;
		TextView money;
		TextView servicetime;
		TextView address;
		TextView ordertime;
		TextView subject;
		RadioGroup rg;
		TextView service_description;

	}

	/**
	 * 服务列表中的开关状态修改
	 * 
	 * @param url
	 * @param paramMap
	 */
	protected void changeServiceState(final String url,
			final HashMap<String, Object> paramMap) {

		// The request runs off the UI thread; the dialog is dismissed whether or not a token
		// exists and whatever the reply.
		new Thread() {
			@Override
			public void run() {
				if (!TextUtils.isEmpty(token)) {
					String loadData = loadData(url, paramMap, token);
					ResultInfo bean = GsonUtil.jsonToBean(loadData,
							ResultInfo.class);
					// Code 0 counts as success; an unparseable or null reply gives a null bean and
					// shows nothing.
					if(bean != null && bean.code == 0){
						Util.toast(context, "修改成功", Toast.LENGTH_SHORT);
					}
					
				}
				CustomProgress.DisMiss();
			}
		}.start();
	}

	/**
	 * 提交请求并处理token失效、请求失败和无网络的情况
	 * 
	 * @param url
	 * @param paramMap
	 * @param tok
	 * @return
	 */
	protected String loadData(String url, HashMap<String, Object> paramMap,
			String tok) {
		// Returns the raw reply, or null when offline or when the reply code is 10018 or -1.
		String result = null;
		if (NetUtils.isConnect(context)) {
			result = ConnectNetUtils.postData(url, paramMap, token);
			ResultInfo bean = GsonUtil.jsonToBean(result, ResultInfo.class);
			// token失效，清除登录信息并跳转登录
			if (bean != null && 10018 == bean.code) {
				Util.toast(context, bean.codeMsg, Toast.LENGTH_SHORT);
				sp.edit().putString("TOKEN", null).commit();
				sp.edit().putString("password", null).commit();
				sp.edit().putString("phone", null).commit();
				context.startActivity(new Intent(context, LogInActivity.class));
				JPushInterface.setAlias(context, "logout_identifier", null);
				result = null;
			} else if (bean != null && -1 == bean.code) {
				Util.toast(context, bean.codeMsg, Toast.LENGTH_SHORT);
				result = null;
			}
		} else {
			// Without a connection no request is sent; a toast is shown and null returned.
			Util.toast(context, "请检查网络", Toast.LENGTH_SHORT);
			result = null;
		}
		return result;

	}

}
