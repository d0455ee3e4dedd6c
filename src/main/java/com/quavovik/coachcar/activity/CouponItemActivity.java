/*
 * Shows one coupon passed in through the intent, lets the coach switch it on or off on the server,
 * and lists who picked it up or used it in two tabs with pull-to-refresh. Network calls run on
 * plain background threads and hand their results to mHandler, which updates couponData and the
 * views on the main thread. The loadone field records the active tab so a refresh reloads the
 * right list. A bottom dialog picks a share platform, and share outcomes come back through
 * UIHandler into handleMessage as toasts.
 */
package com.quavovik.coachcar.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.kyleduo.switchbutton.SwitchButton;
import com.quavovik.coachcar.R;
import com.quavovik.coachcar.adapter.QuavoVikAdapter;
import com.quavovik.coachcar.domain.CouponItem;
import com.quavovik.coachcar.domain.CouponList;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.net.NetUtils;
import com.quavovik.coachcar.onkeyshare.OnekeyShare;
import com.quavovik.coachcar.pullview.PullToRefreshLayout;
import com.quavovik.coachcar.pullview.PullableListView;
import com.quavovik.coachcar.utils.DateFormatUtil;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.utils.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own listener for clicks, refresh gestures, share callbacks and UIHandler messages,
 * so each of those paths lands in a method of this class.
 */
public class CouponItemActivity extends WapperActivity implements PullToRefreshLayout.OnRefreshListener,PlatformActionListener,View.OnClickListener,Handler.Callback{

	private static final String TAG = "CouponItemActivity";
	//优惠券状态
	private SwitchButton sb_status;
	private TextView coupon_money;
	//优惠多少元
	private TextView money;
	//描述状态
	private TextView des_state;
	//有效期
	private TextView validity;
	//总数
	private TextView total;
	//已领
	private TextView had;
	//已使用
	private TextView use;
	//已领布局
	private LinearLayout llpick;
	//已使用布局
	private LinearLayout llused;
	//已领和已使用文字
	private TextView tvpick, tvuse;
	//已领和已使用下划线
	private View viewpick, viewuse;
	//可滚动listview
	private PullableListView lv_coupon_item;
	//分享
	private TextView tv_share;
	//返回
	private TextView tv_back;
	//没有数据
	private RelativeLayout rl_no_data;
	//加载
	private RelativeLayout rl_loading;
	private RelativeLayout rl_left;
	//适配器
	private CouponItemAdapter couponAdapter;
	/**
	 * Single list shared by the adapter and mHandler; it is only cleared and refilled inside
	 * mHandler, on the main thread, and then the adapter is notified.
	 */
	private List<CouponItem> couponData = new ArrayList<CouponItem>();
	/**
	 * Reused for every status request; it is cleared and refilled before each background post,
	 * which then reads it later on its own thread.
	 */
	private HashMap<String,Object> changeStateParmas;
	private PullToRefreshLayout pulltoRefreshLayout;
	//分享页面
	private RadioButton rb1,rb2,rb3,rb4,rb6;
	//分享页面
	private LinearLayout ll1,ll2,ll3,ll4,ll6;
	/**
	 * Share callbacks use MSG_ACTION_CCALLBACK as what, but handleMessage branches on arg1; the
	 * other three codes, plus the literal 12 that carries a parsed list, are handled by mHandler.
	 */
	private static final int MSG_ACTION_CCALLBACK = 3;
	private static final int NO_DATA = 0;
	private static final int FAIL_TO_REFRESH = 4;
	private static final int FAIL_TO_LOAD_MORE = 5;
	/**
	 * Coupon id from the intent extra; initView sets it, and every list and status request sends
	 * it.
	 */
	private int scid;

	/**
	 * Built in a field initializer on the main thread, so its handleMessage runs there even when
	 * the messages come from the worker threads in getData and useData.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Empty result: the old rows are dropped and the empty view replaces the loading view.
			case NO_DATA:
				couponData.clear();
				couponAdapter.notifyDataSetChanged();
				rl_no_data.setVisibility(View.VISIBLE);
				rl_loading.setVisibility(View.GONE);
				// refreshFinish runs only when a pull gesture started the load, so the first
				// automatic load from initView ends without touching the pull layout.
				if(isRefresh){
					pulltoRefreshLayout.refreshFinish(0);
				}
				break;
			case FAIL_TO_REFRESH:
				pulltoRefreshLayout.refreshFinish(1);
				break;
			case FAIL_TO_LOAD_MORE:
				pulltoRefreshLayout.loadmoreFinish(1);
				break;
			// Replaces the rows with the list that processData built and resets the adapter on the
			// list view, because initUseLists starts a load without setting one.
			case 12:
				couponData.clear();
				couponData.addAll((List<CouponItem>) msg.obj);
				lv_coupon_item.setAdapter(couponAdapter);
				rl_loading.setVisibility(View.GONE);
				rl_no_data.setVisibility(View.GONE);
				couponAdapter.notifyDataSetChanged();
				if(isRefresh){
					pulltoRefreshLayout.refreshFinish(0);
				}
				break;
			}
		};
	};
	/**
	 * Active tab: 0 for picked-up records, 1 for used records; onRefresh reads it to choose which
	 * request to repeat.
	 */
	int loadone = 0;
	/**
	 * Number of the share row last selected in the dialog (1, 2, 3, 4 or 6), reset to -1 when that
	 * row is tapped again.
	 */
	int type = -1;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		// By the time this runs the switch has already toggled, so its new checked state is the
		// one sent: unchecked sends status 0, checked sends status 1.
		case R.id.coupon_state:
			//优惠券启用状态
			if(!sb_status.isChecked()){
				//优惠券状态为关闭
				des_state.setText("关");
				rl_left.setBackgroundResource(R.drawable.coupons_default_left1);
				// The background, label and request parameters change together before the post,
				// and the response is only logged.
				changeStateParmas.clear();
				changeStateParmas.put("scid", scid);
				changeStateParmas.put("status", 0);
				changeCouponState();
			}else{
				//否则为启动
				rl_left.setBackgroundResource(R.drawable.coupons_select_left1);
				des_state.setText("开");
				changeStateParmas.clear();
				changeStateParmas.put("scid", scid);
				changeStateParmas.put("status", 1);
				changeCouponState();
			}
			break;
		case R.id.pick:
			//已领布局
			tvuse.setTextColor(color_gray);
			tvpick.setTextColor(color_app);
			viewpick.setBackgroundColor(color_app);
			viewuse.setBackgroundColor(color_white);
			rl_loading.setVisibility(View.VISIBLE);
			rl_no_data.setVisibility(View.GONE);
			// Setting loadone before the load makes a later pull-to-refresh reload this tab.
			loadone = 0;
			initGetLists();
			break;
		case R.id.used:
			//已使用布局
			tvuse.setTextColor(color_app);
			tvpick.setTextColor(color_gray);
			viewpick.setBackgroundColor(color_white);
			viewuse.setBackgroundColor(color_app);
			rl_loading.setVisibility(View.VISIBLE);
			rl_no_data.setVisibility(View.GONE);
			loadone = 1;
			initUseLists();
			break;
		case R.id.tv_share:
			//分享
			shareCoupon();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs the request off the main thread because Android rejects network I/O on the UI thread;
	 * it is skipped when token is empty.
	 */
	private void changeCouponState(){
		new Thread(){
			public void run() {
				if(!TextUtils.isEmpty(token)){
					Log.i(TAG, changeStateParmas.toString());
					String statusData = loadData("https://api.service.example/coach.php/Systemcoupon/editStatus", changeStateParmas, token);
					Log.i(TAG, statusData+"DDDDDDD"); 
				}
			};
		}.start();
	}

	/**
	 * Order matters here: the views must be bound before the intent data is written into them, and
	 * scid must be set before initGetLists, because getData reads it.
	 */
	@Override
	public void initView() {
		setContentView(R.layout.coupon_detail);
		changeStateParmas = new HashMap<String, Object>();
		initWidget();
		tv_back.setOnClickListener(this);
		tv_share.setOnClickListener(this);
		Intent intent = getIntent();
		// The extra must be a CouponList.Coupon; the cast assumes the caller put one under the key
		// "coupon".
		Serializable serializable = intent.getSerializableExtra("coupon");
		CouponList.Coupon couponInfo = (CouponList.Coupon)serializable;
		int cou_money = couponInfo.money; 
		money.setText(cou_money+"元优惠券");
		coupon_money.setText(cou_money+"");
		
		
		//获取有效期
		long val = couponInfo.validity;
		String valString = DateFormatUtil.formatYMD(val);
		validity.setText("有效期至"+valString);
		int status = couponInfo.status;
		// Only 0 and 1 are handled; any other status leaves the switch, label and background as
		// the layout defines them.
		switch (status) {
		case 0://禁用
			sb_status.setChecked(false);
			des_state.setText("关");
			rl_left.setBackgroundResource(R.drawable.coupons_default_left1);
			break;
		case 1://启动
			des_state.setText("开");
			sb_status.setChecked(true);
			rl_left.setBackgroundResource(R.drawable.coupons_select_left1);
			break;
		}
		
		int num = couponInfo.num;
		String num_s = num+"";
		// For num 50 this builds "总数:50张"; the picked and used counts below follow the same
		// pattern.
		String total_s = "总数:"+num_s+"张";
		total.setText(total_s);
		
		int gets = couponInfo.getnum;
		String gets_s = gets+"";
		String gets_ss = "已领:"+gets_s+"张";
		had.setText(gets_ss);
		
		int used = couponInfo.usenum;
		String used_s = used+"";
		String used_ss = "使用:"+used_s+"张";
		use.setText(used_ss);
		// scid is stored last among the header values, but still before initGetLists starts the
		// first load.
		scid = couponInfo.scid;
		
		llpick.setOnClickListener(this);
		llused.setOnClickListener(this);
		sb_status.setOnClickListener(this);
		
		// loadone is still 0 on first entry, so the picked-up list loads automatically.
		if(loadone==0)initGetLists();
		
	}
	//加载已领布局
	private void initGetLists() {
		// The fetch runs on a worker thread while the code below creates the adapter or reuses it
		// and attaches it at once, so the list shows the current rows until mHandler swaps in the
		// new ones.
		new Thread(){
			public void run() {
				getData();
			};
		}.start();
		if(couponAdapter!=null)couponAdapter.notifyDataSetChanged();
		else couponAdapter = new CouponItemAdapter(context, couponData);
		lv_coupon_item.setAdapter(couponAdapter);
	}
	
	/**
	 * Requests type 0, the picked-up records, for this coupon; nothing is sent and no message is
	 * posted when token is empty.
	 */
	protected void getData() {
		HashMap<String,Object> paramsData = new HashMap<String, Object>();
		paramsData.put("scid", scid);
		paramsData.put("type", 0);
		Log.i(TAG, "------------"+scid);
		if(!TextUtils.isEmpty(token)){
			Log.i(TAG, "SY");
			String datas = loadData("https://api.service.example/coach.php/Coupon/lists", paramsData, token);
			Log.i(TAG, datas+"------------"+scid);
			//处理获取返回的数据
			processData(datas);
		}
	}

	/**
	 * The response is parsed twice: once with Gson into ResultInfo to read code, then again with
	 * org.json to build the rows. A null parse posts FAIL_TO_REFRESH, code 0 posts the rows, code
	 * 503 posts NO_DATA, and any other code shows a toast and posts FAIL_TO_REFRESH.
	 */
	private void processData(String datas) {
		ResultInfo infos = GsonUtil.jsonToBean(datas, ResultInfo.class);
		if(infos==null){
			mHandler.sendEmptyMessage(FAIL_TO_REFRESH);
		}else if(infos.code==0){
			List<CouponItem> items = new ArrayList<CouponItem>();
			try {
				// Each element of "data" gives a name, a phone and a time formatted as a date; for
				// example, two rows in the response give a list of two CouponItems.
				JSONArray rows = new JSONObject(datas).optJSONArray("data");
				for(int i = 0; i < rows.length(); i++){
					JSONObject row = rows.optJSONObject(i);
					items.add(new CouponItem(row.optString("name"), row.optString("phone"), DateFormatUtil.formatYMD(row.optLong("time"))));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// If a JSONException stops the loop, the rows parsed before it are still sent.
			mHandler.obtainMessage(12, items).sendToTarget();
		}else if(503 == infos.code){
			mHandler.sendEmptyMessage(NO_DATA);
		}else{
			Util.toast(context, "请检查网络设置", Toast.LENGTH_SHORT);
			mHandler.sendEmptyMessage(FAIL_TO_REFRESH);
		}
	}

	/**
	 * Binds every view the screen uses and registers the pull listener; it must run after
	 * setContentView.
	 */
	private void initWidget() {
		pulltoRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		pulltoRefreshLayout.setOnRefreshListener(this);
		rl_left = (RelativeLayout) findViewById(R.id.rl_left);
		coupon_money = (TextView) findViewById(R.id.coupon_money);
		money = (TextView) findViewById(R.id.coupon_much);
		des_state = (TextView) findViewById(R.id.des_state);
		sb_status = (SwitchButton) findViewById(R.id.coupon_state);
		validity = (TextView) findViewById(R.id.validity);
		total = (TextView) findViewById(R.id.total);
		had = (TextView) findViewById(R.id.had);
		use = (TextView) findViewById(R.id.use);
		llpick = (LinearLayout) findViewById(R.id.pick);
		llused = (LinearLayout) findViewById(R.id.used);
		tvpick = (TextView) findViewById(R.id.tv_pick);
		tvuse = (TextView) findViewById(R.id.tv_use);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_share = (TextView) findViewById(R.id.tv_share);
		
		viewpick = findViewById(R.id.view_pick);
		viewuse = findViewById(R.id.view_use);
		lv_coupon_item = (PullableListView) findViewById(R.id.lv_coupon_item);
		rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
		rl_no_data = (RelativeLayout) findViewById(R.id.no_data);
	}
	//加载已使用布局
	private void initUseLists() {
		// Only starts the fetch; the adapter is attached later when mHandler receives the result.
		new Thread(){
			public void run() {
				useData();
			};
		}.start();
	}
	
	/**
	 * Same request as getData but with type 1 for used records; it does not check token first.
	 */
	protected void useData() {
		HashMap<String,Object> paramsData = new HashMap<String, Object>();
		paramsData.put("scid", scid);
		paramsData.put("type", 1);
		String dadas = loadData("https://api.service.example/coach.php/Coupon/lists", paramsData, token);
		processData(dadas);
		Log.i(TAG, dadas+"uuuuuuuuuuuuu");
		
	}

	/**
	 * Row adapter for the pick/used list; each row shows the name, phone and formatted time of one
	 * record.
	 */
	class CouponItemAdapter extends QuavoVikAdapter<CouponItem> {

		public CouponItemAdapter(Context context, List<CouponItem> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler mHodler;
			// A new row is inflated only when there is no recycled view; recycled rows get their
			// holder back from the tag.
			if (convertView == null) {
				mHodler = new ViewHodler();
				convertView = View.inflate(context, R.layout.item_coupon_detail,
						null);
				mHodler.name = (TextView) convertView.findViewById(R.id.name);
				mHodler.phone = (TextView) convertView.findViewById(R.id.phone);
				mHodler.time = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(mHodler);
			} else {
				mHodler = (ViewHodler) convertView.getTag();
			}
			// Reads couponData by position, the same list initGetLists passes to the constructor.
			mHodler.name.setText(couponData.get(position).name);
			mHodler.phone.setText(couponData.get(position).phone);
			mHodler.time.setText(couponData.get(position).time);
			return convertView;
		}
	}

	
	/**
	 * Caches the three text views of a row so a recycled row skips findViewById.
	 */
	class ViewHodler {
		TextView name;
		TextView phone;
		TextView time;
	}
	/**
	 * Each call inflates a fresh dialog and rebinds the row and radio fields to it, so MyOnClick
	 * always works on the dialog shown last.
	 */
	private void shareCoupon() {
		View inflate = getLayoutInflater().inflate(R.layout.layout_share_coupon, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog dialog = builder.create();
		dialog.setView(inflate, 0, 0, 0, 0);
		dialog.show();
		//设置Dialog的位置在底部
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		
		// There is no ll5 or rb5; the five rows are numbered 1 to 4 and 6, and type takes the same
		// numbers.
		ll1 = (LinearLayout) inflate.findViewById(R.id.ll1);
		ll2 = (LinearLayout) inflate.findViewById(R.id.ll2);
		ll3 = (LinearLayout) inflate.findViewById(R.id.ll3);
		ll4 = (LinearLayout) inflate.findViewById(R.id.ll4);
		ll6 = (LinearLayout) inflate.findViewById(R.id.ll6);
		
		rb1 = (RadioButton) inflate.findViewById(R.id.rb1);
		rb2 = (RadioButton) inflate.findViewById(R.id.rb2);
		rb3 = (RadioButton) inflate.findViewById(R.id.rb3);
		rb4 = (RadioButton) inflate.findViewById(R.id.rb4);
		rb6 = (RadioButton) inflate.findViewById(R.id.rb6);
		// One listener serves all five rows and switches on the view id.
		MyOnClick myOnClick = new MyOnClick();
		ll1.setOnClickListener(myOnClick);
		ll2.setOnClickListener(myOnClick);
		ll3.setOnClickListener(myOnClick);
		ll4.setOnClickListener(myOnClick);
		ll6.setOnClickListener(myOnClick);
	}
	/**
	 * Passing one platform name to setPlatform makes OnekeyShare share straight to that platform
	 * instead of showing its own chooser; the title, text, image and links are fixed values, not
	 * taken from the coupon.
	 */
	private void showShare(String platformName) {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		// title标题
		oks.setTitle(getString(R.string.app_name));
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://sharesdk.cn");
		// text是分享文本
		oks.setText("我是分享的文本信息哟");
		// imageUrl是图片的网络路径
		oks.setImageUrl("http://f1.sharesdk.cn/imgs/2014/05/21/oESpJ78_533x800.jpg");
		// url是分享的链接
		oks.setUrl("http://sharesdk.cn");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://sharesdk.cn");

		// 指定分享平台
		oks.setPlatform(platformName);
		// 启动分享GUI
		oks.show(this);

	}
	//验证应用是否安装
	public boolean isAvilible(Context context, String packageName){
		// Scans every installed package and compares names ignoring case, so the cost grows with
		// the number of installed apps.
		final PackageManager packageManager = context.getPackageManager();//获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
		for ( int i = 0; i < pinfo.size(); i++ ){
			if (pinfo.get(i).packageName.equalsIgnoreCase(packageName)) 
				return true;
		}
		return false;
	}
	/**
	 * Each row works as a toggle: tapping an unchecked row checks only that row and tries to
	 * share, and tapping the checked row clears it and sets type back to -1.
	 */
	class MyOnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll1:
				// Both Wechat options check the same package before sharing; if it is missing,
				// only a toast appears and the row stays checked.
				if(!rb1.isChecked()){
					type = 1;
					rb1.setChecked(true);
					rb2.setChecked(false);
					rb3.setChecked(false);
					rb4.setChecked(false);
					rb6.setChecked(false);
					boolean isChat = isAvilible(context, "com.tencent.mm");
					if(isChat){
						Toast.makeText(context, "启动分享应用中...", Toast.LENGTH_SHORT).show();
						showShare(Wechat.NAME);//微信
					}else{
						Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show();
					}
					
			}else{
				// Unchecking does not dismiss the dialog; the coach can pick another row.
				type = -1;
				rb1.setChecked(false);
			}
				break;
			case R.id.ll2:
				if(!rb2.isChecked()){
					type = 2;
					rb2.setChecked(true);
					rb1.setChecked(false);
					rb3.setChecked(false);
					rb4.setChecked(false);
					rb6.setChecked(false);
					boolean isChat = isAvilible(context, "com.tencent.mm");
					if(isChat){
						Toast.makeText(context, "启动分享应用中...", Toast.LENGTH_SHORT).show();
						showShare(WechatMoments.NAME);//微信朋友圈
					}else{
						Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show();
					}
			}else{
				type = -1;
				rb2.setChecked(false);
			}
				break;
			case R.id.ll3:
				if(!rb3.isChecked()){
					type = 3;
					rb3.setChecked(true);
					rb1.setChecked(false);
					rb2.setChecked(false);
					rb4.setChecked(false);
					rb6.setChecked(false);
					boolean isChat = isAvilible(context, "com.tencent.mobileqq");
					if(isChat){
						Toast.makeText(context, "启动分享应用中...", Toast.LENGTH_SHORT).show();
						showShare(QQ.NAME);//QQ
					}else{
						Toast.makeText(context, "请先安装QQ", Toast.LENGTH_SHORT).show();
					}
				}else{
					type = -1;
					rb3.setChecked(false);
				}
				break;
			case R.id.ll4:
				if(!rb4.isChecked()){
					type = 4;
					rb4.setChecked(true);
					rb1.setChecked(false);
					rb2.setChecked(false);
					rb3.setChecked(false);
					rb6.setChecked(false);
					boolean isChat = isAvilible(context, "com.tencent.mobileqq");
					if(isChat){
						Toast.makeText(context, "启动分享应用中...", Toast.LENGTH_SHORT).show();
						showShare(QZone.NAME);//QQ空间
					}else{
						Toast.makeText(context, "请先安装QQ", Toast.LENGTH_SHORT).show();
					}
				}else{
					type = -1;
					rb4.setChecked(false);
				}
				break;
			case R.id.ll6:
				if(!rb6.isChecked()){
					type = 6;
					rb6.setChecked(true);
					rb1.setChecked(false);
					rb2.setChecked(false);
					rb3.setChecked(false);
					rb4.setChecked(false);
					// The Weibo row skips the install check and calls showShare directly.
					showShare(SinaWeibo.NAME);//新浪微博
				}else{
					type = -1;
					rb6.setChecked(false);
				}
				break;
			}
		}
		
	}
	/**
	 * Receives the messages built by onComplete, onError and onCancel, with arg1 1 for success, 2
	 * for failure and 3 for cancel; it returns false after showing the toast.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.arg1) {
		case 1: {
			// 成功
			Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
			System.out.println("分享回调成功------------");
		}
			break;
		case 2: {
			// 失败
			Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
		}
			break;
		case 3: {
			// 取消
			Toast.makeText(context, "分享取消", Toast.LENGTH_SHORT).show();
		}
			break;
		}
		return false;
	}
	@Override
	public void onCancel(Platform platform, int action) {
		// Share callbacks may come off the main thread, so each one packs its outcome into a
		// Message and sends it through UIHandler to handleMessage above.
		Message msg = new Message();    
		msg.what = MSG_ACTION_CCALLBACK;    
		msg.arg1 = 3; msg.arg2 = action;     
		msg.obj = platform; 
		UIHandler.sendMessage(msg, this);    
		
	}
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 1; msg.arg2 = action;
		msg.obj = platform; 
		UIHandler.sendMessage(msg, this);  
	
	}
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// Unlike the other two callbacks, this one puts the Throwable in obj instead of the
		// platform.
		t.printStackTrace();
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 2; 
		msg.arg2 = action; 
		msg.obj = t;
		UIHandler.sendMessage(msg, this);  
		
	}
	/**
	 * With a connection, it sets isRefresh and repeats the request for the tab in loadone; without
	 * one, it ends the gesture through FAIL_TO_REFRESH.
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		if(NetUtils.isConnect(context)){
			//刷新
			isRefresh = true;
			 if(loadone == 0){
				 initGetLists();
			 }else if(loadone == 1){
				 initUseLists();
			 }
		}else{
			mHandler.sendEmptyMessage(FAIL_TO_REFRESH);
		}
	}
	/**
	 * Stays true once set, so every later list result also ends the pull-refresh animation.
	 */
	private boolean isRefresh = false;
	/**
	 * The list has no paging: with a connection the load-more gesture ends at once with code 2,
	 * and without one FAIL_TO_LOAD_MORE ends it with code 1.
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		if(NetUtils.isConnect(context)){
			//加载更多
			pulltoRefreshLayout.loadmoreFinish(2);
		}else{
			//请求失败
			mHandler.sendEmptyMessage(FAIL_TO_LOAD_MORE);
		}
	}
	
}
