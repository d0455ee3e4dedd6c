/*
 * Fetches the signed-in coach's profile and shows it on the personal center page, with a row of
 * entries that each open another screen. initView builds the layout and reads the saved token.
 * initData, and a pull-to-refresh through onRefresh, start a background request. processData turns
 * the JSON reply into a message for mHandler, which fills the views and ends any pull in progress.
 * The avatar is loaded on a second thread and posted back to its view. grade and comment_total are
 * kept from the last successful load and passed on to the comment screen.
 */
package com.quavovik.coachcar.pager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavovik.coachcar.R;
import com.quavovik.coachcar.activity.HistoryOrderActivity;
import com.quavovik.coachcar.activity.MessageActivity;
import com.quavovik.coachcar.activity.MipcaActivityCapture;
import com.quavovik.coachcar.activity.MoreActicity;
import com.quavovik.coachcar.activity.MyBalanceActivity;
import com.quavovik.coachcar.activity.MyCommentActivity;
import com.quavovik.coachcar.activity.PersonalInfoActivity;
import com.quavovik.coachcar.activity.ShareActivity;
import com.quavovik.coachcar.base.BasePager;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.net.NetUtils;
import com.quavovik.coachcar.pullview.PullToRefreshLayout;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.utils.Util;
import com.quavovik.coachcar.view.CircularImage;

import org.json.JSONException;
import org.json.JSONObject;

//个人中心
public class PersonalPager extends BasePager implements PullToRefreshLayout.OnRefreshListener {

	/**
	 * Message codes for mHandler. A success message carries the response's "data" JSONObject as
	 * msg.obj. A failure message ends the pull with state 1.
	 */
	protected static final int GET_COACH_INFO_SUCCESS = 0;
	protected static final String TAG = "PersonalPager";
	protected static final int FAIL_TO_REFRESH = 1;
	private PullToRefreshLayout pullToRefreshLayout;
	private CircularImage avatar; 
	private TextView coach_name;
	/**
	 * Only onRefresh sets this to true, and initData clears it. The success branch uses it to
	 * decide whether a pull gesture is waiting for refreshFinish(0).
	 */
	private boolean isRefresh = false;
	private RelativeLayout rl_1;
	private RelativeLayout rl_2;
	private RelativeLayout rl_3;
	private RelativeLayout rl_4;
	private RelativeLayout rl_5;
	private RelativeLayout rl_6;
	private RelativeLayout rl_7;
	private RelativeLayout rl_9;
	private TextView num;
	private TextView idea;
	private TextView order_num;
	private TextView coupon_num;
	private RatingBar rb_comment;
	private TextView balance;
	private String token;
	/**
	 * Both come from the last successful response and are 0 until one arrives. They are only
	 * forwarded as extras when the comment row is tapped.
	 */
	private int comment_total;
	private int grade;
	
	public PersonalPager(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		view = View.inflate(context,R.layout.activity_personal_center, null);
		pullToRefreshLayout = (PullToRefreshLayout)view.findViewById(R.id.refresh_view);
		pullToRefreshLayout.setOnRefreshListener(this);
		// The token is read once, when the view is built. getPersonalInfo checks it before any
		// request, so an empty token gives a login toast and a failure message.
		token = sp.getString("TOKEN", null);
		avatar = (CircularImage) view.findViewById(R.id.avatar);
		coach_name = (TextView) view.findViewById(R.id.name);
		num = (TextView) view.findViewById(R.id.num);
		idea = (TextView) view.findViewById(R.id.idea);
		order_num = (TextView) view.findViewById(R.id.order_num);
		coupon_num = (TextView) view.findViewById(R.id.coupon_num);
		rb_comment = (RatingBar) view.findViewById(R.id.rb_comment);
		balance = (TextView) view.findViewById(R.id.balance);
		rl_1 = (RelativeLayout) view.findViewById(R.id.rl_1);
		rl_2 = (RelativeLayout) view.findViewById(R.id.rl_2);
		rl_3 = (RelativeLayout) view.findViewById(R.id.rl_3);
		rl_4 = (RelativeLayout) view.findViewById(R.id.rl_4);
		rl_5 = (RelativeLayout) view.findViewById(R.id.rl_5);
		rl_6 = (RelativeLayout) view.findViewById(R.id.rl_6);
		rl_7 = (RelativeLayout) view.findViewById(R.id.rl_7);
		rl_9 = (RelativeLayout) view.findViewById(R.id.rl_9);
		// One listener serves all eight rows and picks the target screen by view id.
		MyOnClick l = new MyOnClick();
		rl_1.setOnClickListener(l);
		rl_2.setOnClickListener(l);
		rl_3.setOnClickListener(l);
		rl_4.setOnClickListener(l);
		rl_5.setOnClickListener(l);
		rl_6.setOnClickListener(l);
		rl_7.setOnClickListener(l);
		rl_9.setOnClickListener(l);
		return view;
	}

	private class MyOnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_1://个人信息
				context.startActivity(new Intent(context, PersonalInfoActivity.class));
				break;
			case R.id.rl_2: //评论
				Intent intent = new Intent(context, MyCommentActivity.class);
				// If no load has succeeded yet, both extras are 0.
				intent.putExtra("grade", grade);
				intent.putExtra("commenttotal", comment_total);
				context.startActivity(intent);
				break;
			case R.id.rl_3: //消息
				Intent msg_intent = new Intent(context, MessageActivity.class);
				context.startActivity(msg_intent);
				break;
			case R.id.rl_4://历史订单
				context.startActivity(new Intent(context, HistoryOrderActivity.class));
				break;
			case R.id.rl_5: //我的余额
				context.startActivity(new Intent(context, MyBalanceActivity.class));
				break;
			case R.id.rl_6: //分享
				context.startActivity(new Intent(context, ShareActivity.class));
				break;
			case R.id.rl_7://更多
				Intent more_intent = new Intent(context, MoreActicity.class);
				context.startActivity(more_intent);
				break;
			case R.id.rl_9://扫描
				context.startActivity(new Intent(context, MipcaActivityCapture.class));
				break;

			default:
				break;
			}
		}
		
	}
	
	@Override
	public void initData() {
		// The first load is not a pull gesture, so the success branch must not call refreshFinish
		// for it.
		isRefresh = false;
		if(NetUtils.isConnect(context)){
			getPersonalInfo();
		}else {
			Toast.makeText(context, "请检查网络设置...", Toast.LENGTH_SHORT).show();
		}
	}

	private void getPersonalInfo() {
		// The request runs off the calling thread. Every outcome returns through mHandler, so
		// views are only touched where the handler runs.
		new Thread(new Runnable() {
			public void run() {
				if(!TextUtils.isEmpty(token)){
					String url = "https://api.coach-service.example/coach.php/Coach/info";
					// The request is sent with null parameters plus the token. An empty reply
					// counts as failure.
					String json = loadData(url,null,token);
					if(!TextUtils.isEmpty(json)){
						processData(json);
					}else {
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
	 * The reply is parsed twice. GsonUtil reads only the status code, where 0 means success, and
	 * org.json extracts the "data" object. On a JSONException the trace is printed and no message
	 * is sent, so a pending pull is not finished.
	 */
	private void processData(String json) {
		ResultInfo bean = GsonUtil.jsonToBean(json, ResultInfo.class);
		if(bean.code ==0){
			try {
				JSONObject jobj = new JSONObject(json);
				JSONObject jsOb = jobj.optJSONObject("data");
				Message msg = Message.obtain(mHandler,GET_COACH_INFO_SUCCESS,jsOb);
				msg.sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			mHandler.sendEmptyMessage(FAIL_TO_REFRESH);
		}
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_COACH_INFO_SUCCESS:
				final JSONObject jsOb = (JSONObject) msg.obj;
				// The avatar download runs on its own thread so the text fields below are filled
				// at once. avatar.post hands the bitmap back so setImageBitmap runs on the view's
				// thread.
				new Thread(){
					public void run() {
						// The image address is the service base plus the "normal" path inside the
						// "avatar" object.
						final Bitmap bitmap = NetUtils.getBitmap("https://api.coach-service.example/"+jsOb.optJSONObject("avatar").optString("normal"));
						avatar.post(new Runnable() {
							@Override
							public void run() {
								avatar.setImageBitmap(bitmap);
							}
						});
					};
				}.start();
				coach_name.setText(jsOb.optString("name")); 
				// optInt gives 0 when a key is missing, so absent counts show as "0".
				num.setText(jsOb.optInt("num")+"");
				idea.setText(jsOb.optString("idea"));
				grade =jsOb.optInt("grade");
				comment_total = jsOb.optInt("comment_total");
				// The int grade becomes a float through its string form, for example 4 becomes "4"
				// and then 4.0f stars.
				rb_comment.setRating(Float.parseFloat(grade+""));
				// Unit suffixes are appended after the number, for example a balance of 150 shows
				// as "150元".
				balance.setText(jsOb.optInt("balance")+"元");
				coupon_num.setText(jsOb.optInt("coupon_num")+"张");
				order_num.setText(jsOb.optInt("order_num")+"单");
				if(isRefresh){
					pullToRefreshLayout.refreshFinish(0);
				}
				break;
			case FAIL_TO_REFRESH:
				pullToRefreshLayout.refreshFinish(1);
				break;
			}
		}
	};
	
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		if(NetUtils.isConnect(context)){
			isRefresh = true;
			getPersonalInfo();
		}else {
			// When offline, the failure message is sent straight away so the pull indicator stops
			// instead of spinning.
			mHandler.sendEmptyMessage(FAIL_TO_REFRESH);
		}
		
	}

	/**
	 * Loading more is not used on this page, so a pull-up does nothing here.
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
	}

}
