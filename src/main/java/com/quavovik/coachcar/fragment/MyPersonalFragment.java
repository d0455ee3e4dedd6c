/*
 * Shows the coach's personal center. A background thread fetches the profile with the saved token
 * and passes the JSON "data" object to mHandler on the main thread, which fills in the name,
 * service count, rating, balance, coupon and order counts and loads the avatar on another thread.
 * isRefresh decides whether a progress dialog (first load) or the pull-to-refresh header reports
 * the result. The rows open other screens, and logout clears the saved credentials and returns to
 * login. The message badge is recounted from the local message table in onResume and on each
 * "msg.personal" broadcast.
 */
package com.quavovik.coachcar.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.quavovik.coachcar.R;
import com.quavovik.coachcar.activity.HistoryOrderActivity;
import com.quavovik.coachcar.activity.LogInActivity;
import com.quavovik.coachcar.activity.MessageActivity;
import com.quavovik.coachcar.activity.MipcaActivityCapture;
import com.quavovik.coachcar.activity.MoreActicity;
import com.quavovik.coachcar.activity.MyBalanceActivity;
import com.quavovik.coachcar.activity.MyCommentActivity;
import com.quavovik.coachcar.activity.PersonalInfoActivity;
import com.quavovik.coachcar.activity.ShareActivity;
import com.quavovik.coachcar.db.SQLMessManagement;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.net.NetUtils;
import com.quavovik.coachcar.pullview.PullToRefreshLayout;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.utils.Util;
import com.quavovik.coachcar.view.CircularImage;
import com.quavovik.coachcar.view.CustomProgress;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description ：个人中心界面
 */
public class MyPersonalFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {
	protected static final String TAG = "MyPersonalFragment";
	/**
	 * Message codes sent to mHandler: 0 carries the profile JSONObject as msg.obj, and 1 ends a
	 * failed load or refresh.
	 */
	protected static final int GET_COACH_INFO_SUCCESS = 0;
	protected static final int FAIL_TO_REFRESH = 1;
	private CircularImage avatar;
	private TextView coach_name, log_out;
	private TextView num, info_msg_num, coupon_num, order_num;
	private TextView idea;
	private TextView balance;
	private RelativeLayout rl_1, rl_2, rl_3, rl_4, rl_5, rl_6, rl_7, rl_9;
	private RatingBar rb_comment;
	/**
	 * Set from the last successful profile load and still 0 before one arrives. It drives the
	 * rating bar and is passed to the comment screen.
	 */
	private int grade;
	private int comment_total;
	public static final String MESSAGE_RECEIVED_ACTION_PERSONAL = "msg.personal";
	private MessageReceiver mMessageReceiver;
	private String token;
	
	private PullToRefreshLayout pullToRefreshLayout;
	/**
	 * False for the first load, which shows a progress dialog. onRefresh sets it to true so only
	 * the pull header reports the result. Nothing resets it after a refresh, so later loads also
	 * skip the dialog.
	 */
	private boolean isRefresh = false;

	@Override
	public View initView(LayoutInflater inflater) {
		View personalView = inflater.inflate(R.layout.activity_personal_center, null);
		pullToRefreshLayout = (PullToRefreshLayout) personalView.findViewById(R.id.refresh_view);
		pullToRefreshLayout.setOnRefreshListener(this);
		// Read once when the view is built, so a token saved later is only seen after the view is
		// recreated.
		token = sp.getString("TOKEN", null); 
		avatar = (CircularImage) personalView.findViewById(R.id.avatar);
		coach_name = (TextView) personalView.findViewById(R.id.name);
		num = (TextView) personalView.findViewById(R.id.num);
		idea = (TextView) personalView.findViewById(R.id.idea);
		order_num = (TextView) personalView.findViewById(R.id.order_num);
		coupon_num = (TextView) personalView.findViewById(R.id.coupon_num);
		rb_comment = (RatingBar) personalView.findViewById(R.id.rb_comment);
		info_msg_num = (TextView) personalView.findViewById(R.id.tv_info_count);
		balance = (TextView) personalView.findViewById(R.id.balance);
		log_out = (TextView) personalView.findViewById(R.id.log_out);
		rl_1 = (RelativeLayout) personalView.findViewById(R.id.rl_1);
		rl_2 = (RelativeLayout) personalView.findViewById(R.id.rl_2);
		rl_3 = (RelativeLayout) personalView.findViewById(R.id.rl_3);
		rl_4 = (RelativeLayout) personalView.findViewById(R.id.rl_4);
		rl_5 = (RelativeLayout) personalView.findViewById(R.id.rl_5);
		rl_6 = (RelativeLayout) personalView.findViewById(R.id.rl_6);
		rl_7 = (RelativeLayout) personalView.findViewById(R.id.rl_7);
		rl_9 = (RelativeLayout) personalView.findViewById(R.id.rl_9);
		
		// A single listener serves every row and the logout text, and dispatches on the clicked
		// view's id.
		MyOnClick l = new MyOnClick();
		rl_1.setOnClickListener(l);
		rl_2.setOnClickListener(l);
		rl_3.setOnClickListener(l);
		rl_4.setOnClickListener(l);
		rl_5.setOnClickListener(l);
		rl_6.setOnClickListener(l);
		rl_7.setOnClickListener(l);
		rl_9.setOnClickListener(l);
		log_out.setOnClickListener(l);
		getPersonalInfo();
		return personalView;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		isRefresh = false;
		// Registered here and unregistered in onDestroy, which checks for null because the
		// receiver only exists after this call.
		registerMessageReceiver();
	}
	/**
	 * Starts one profile request on a new thread. All UI work happens later in mHandler, so
	 * callers return immediately.
	 */
	private void getPersonalInfo(){
		if (!isRefresh) {
			// 显示进度条
			CustomProgress.getInstance(getActivity());
			CustomProgress.show2(getActivity(), "加载中...", true, null);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "https://api.coach-service.example/coach.php/Coach/info";
				// With no token, no request is made and FAIL_TO_REFRESH still closes the dialog or
				// pull header.
				if (!TextUtils.isEmpty(token)) {
					String data = loadData(url, null, token);
					if (!TextUtils.isEmpty(data)) {
						// 解析json数据
						processData(data);
					} else {
						mHandler.sendEmptyMessage(FAIL_TO_REFRESH);
					}
				}else {
				    Util.toast(context, "请登录...", Toast.LENGTH_SHORT);
				    mHandler.sendEmptyMessage(FAIL_TO_REFRESH);
				}
			}
		}).start();
	}
	/**
	 * 解析json数据
	 * @param data
	 */
	private void processData(String data) {
			// The response is parsed twice: Gson reads only the status code, then JSONObject
			// extracts the "data" payload. A code of 0 means success, and any other code reports
			// failure.
			ResultInfo bean = GsonUtil.jsonToBean(data, ResultInfo.class);
			if (bean.code == 0) {
				try { 
					JSONObject object = new JSONObject(data);
					JSONObject jsOb = object.optJSONObject("data");
					Message msg = Message.obtain(mHandler, GET_COACH_INFO_SUCCESS, jsOb);
					msg.sendToTarget();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				mHandler.sendEmptyMessage(FAIL_TO_REFRESH);
			}
	}

	/**
	 * 处理解析数据
	 */
	private Handler mHandler = new Handler(){
		// Runs on the thread the Handler was created with, so view updates here are made on the UI
		// thread.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_COACH_INFO_SUCCESS:
				if (!isRefresh) {
					CustomProgress.DisMiss();
				}
				final JSONObject jsOb = (JSONObject) msg.obj;
				new Thread(){
					public void run() {
						// The avatar URL is the service host plus data.avatar.normal. The bitmap
						// download stays off the UI thread, and avatar.post hands the result back
						// to it.
						final Bitmap bitmap = NetUtils.getBitmap("https://api.coach-service.example/"+jsOb.optJSONObject("avatar").optString("normal"));
						avatar.post(new Runnable() {
							
							@Override
							public void run() {
								avatar.setImageBitmap(bitmap);
							}
						});
						
				}}.start();
				
				coach_name.setText(jsOb.optString("name"));
				
				num.setText("已服务"+jsOb.optInt("num")+"次");
				idea.setText(jsOb.optString("idea"));
				grade =jsOb.optInt("grade");
				comment_total = jsOb.optInt("comment_total");
				// The rating bar shows half the grade, for example grade 7 → 3.5 stars.
				rb_comment.setRating(grade/2.0F);
				double money = jsOb.optDouble("balance");
				// Always two decimals, for example 12.5 → "12.50元" and 0 → "0.00元".
				DecimalFormat formater = new DecimalFormat("0.00");
				String s = formater.format(money);
				balance.setText(s+"元");
				coupon_num.setText(jsOb.optInt("coupon_num") + "张");
				order_num.setText(jsOb.optInt("order_num")+"单");
				if (isRefresh) {
					// Status 0 tells the pull layout the refresh succeeded; the failure branch
					// passes 1.
					pullToRefreshLayout.refreshFinish(0);
				}
				break;
			case FAIL_TO_REFRESH:
				if (!isRefresh) {
					CustomProgress.DisMiss();
				}
				// Called even on a first load, where no pull is in progress.
				pullToRefreshLayout.refreshFinish(1);
				break;

			default:
				break;
			}
		};
	};
	private class MyOnClick implements View.OnClickListener {
		
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.rl_1:
					context.startActivity(new Intent(context, PersonalInfoActivity.class));
					break;
				case R.id.rl_2:
					Intent intent = new Intent(context, MyCommentActivity.class);
					// Passes the grade and comment total from the most recent profile load, or 0
					// if none has succeeded yet.
					intent.putExtra("grade", grade);
					intent.putExtra("commenttotal", comment_total);
					context.startActivity(intent);
					break;
				case R.id.rl_3:
					Intent msg_intent = new Intent(context, MessageActivity.class);
					context.startActivity(msg_intent);
					
					break;
				case R.id.rl_4:
					context.startActivity(new Intent(context, HistoryOrderActivity.class));
					break;
				case R.id.rl_5:
					context.startActivity(new Intent(context, MyBalanceActivity.class));
					break;
				case R.id.rl_6:
					//Sharing
					context.startActivity(new Intent(context, ShareActivity.class));
					break;
				case R.id.rl_7:
					Intent more_intent = new Intent(context, MoreActicity.class);
					context.startActivity(more_intent);
					break;
				case R.id.rl_9:
					context.startActivity(new Intent(context, MipcaActivityCapture.class));
					break;
				case R.id.log_out:
					// Inflates a custom confirm dialog. Its cancel and confirm views are looked up
					// after show, from the same inflated layout.
					View logout = getActivity().getLayoutInflater().inflate(R.layout.layout_log_out_dialog, null);
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					final AlertDialog dialog = builder.create();
					dialog.setView(logout,0,0,0,0);
					dialog.show();
					
					TextView cancel = (TextView) logout.findViewById(R.id.cancel);
					TextView confirm = (TextView) logout.findViewById(R.id.confirm);
					cancel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
					confirm.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							// Each value is committed separately: auto-login is turned off and the
							// password, phone and token are cleared. The push alias is then reset,
							// the login screen opened, and the hosting activity finished so back
							// does not return here.
							sp.edit().putBoolean("isAuto", false).commit();
							sp.edit().putString("password", null).commit();
							sp.edit().putString("phone", null).commit();
							sp.edit().putString("TOKEN", null).commit();
							JPushInterface.setAlias(getActivity(), "logout_identifier", null);
							startActivity(new Intent(getActivity(), LogInActivity.class));
							getActivity().finish();
						}
					});
					
					break;
				default:
					break;
				}
			}
	}
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// When offline, no request is made and the pull header is failed at once.
		if (NetUtils.isConnect(context)) {
			isRefresh = true;
			getPersonalInfo();
		}else {
			mHandler.sendEmptyMessage(FAIL_TO_REFRESH);
		}
		
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		
		
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
		//统计个人中心页面
		StatService.onPageStart(getActivity(), "个人中心");
				
		// The badge shows the row count of the local message table and is hidden when the count is
		// 0.
		SQLMessManagement sql = new SQLMessManagement(getActivity());
		long messageCount = sql.getMessageCount();
		if (messageCount > 0) {
			info_msg_num.setVisibility(View.VISIBLE);
			info_msg_num.setText(messageCount+"");
		} else {
			info_msg_num.setVisibility(View.INVISIBLE);
		}
		
		
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
		// 统计个人中心页面
		StatService.onPageEnd(getActivity(), "个人中心");
	}
	public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Registered dynamically with the highest system priority, for the single custom action
        // used by the message push flow.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION_PERSONAL);
        getActivity().registerReceiver(mMessageReceiver, filter);
    }
    /**
     * Repeats onResume's badge logic so the count updates while the screen is visible.
     */
    public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION_PERSONAL.equals(intent.getAction())) {
				SQLMessManagement sql = new SQLMessManagement(getActivity());
				long messageCount = sql.getMessageCount();
				if (messageCount > 0) {
					info_msg_num.setVisibility(View.VISIBLE);
					info_msg_num.setText(messageCount+"");
				} else {
					info_msg_num.setVisibility(View.INVISIBLE);
				}
			}
		}
    }
	 @Override
	public void onDestroy() {
		super.onDestroy();
		if (mMessageReceiver != null) {
			getActivity().unregisterReceiver(mMessageReceiver);
		}
	}
}
