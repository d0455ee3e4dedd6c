/*
 * Lists coupons in a pull-to-refresh list, with pull-up paging, a no-data view and a button that
 * opens AddCouponActivity. onResume and onRefresh fetch the first page through the one-argument
 * initData. onLoadMore goes through loadMore and the two-argument initData with an offset.
 * Background threads parse each reply and post results to mHandler, which swaps or extends
 * couponData on the main thread and reports back to the refresh layout. isRefresh tells mHandler
 * whether a pull refresh is waiting for refreshFinish.
 */
package com.quavovik.coachcar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavovik.coachcar.R;
import com.quavovik.coachcar.adapter.QuavoVikAdapter;
import com.quavovik.coachcar.domain.CouponList;
import com.quavovik.coachcar.net.ConnectNetUtils;
import com.quavovik.coachcar.net.NetUtils;
import com.quavovik.coachcar.pullview.PullToRefreshLayout;
import com.quavovik.coachcar.pullview.PullableListView;
import com.quavovik.coachcar.utils.DateFormatUtil;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CouponActivity extends WapperActivity implements PullToRefreshLayout.OnRefreshListener{
	private static final int SUCCESS_GET_COUPON = 0;
	private static final int NO_COUPON_DATA = 1;
	protected static final String TAG = "CouponActivity";
	private static final int FAIL_TO_REFRESH = 2;
	private static final int FAIL_TO_LOAD_MORE = 3;
	private static final int NO_MORE_DATA = 4;
	private static final int SUCCESS_GET_MORE_COUPON = 5;
	private RelativeLayout rl_loading;
	private RelativeLayout no_data;
	/**
	 * Shared by mHandler and CouponAdapter: the adapter reads rows from this field by position,
	 * and load-more appends to the same list object the adapter was built with.
	 */
	private List<CouponList.Coupon> couponData=new ArrayList<CouponList.Coupon>();
	private List<CouponList.Coupon> moreData=new ArrayList<CouponList.Coupon>();
	private PullableListView lv_coupon;
	private PullToRefreshLayout  pulltoRefreshLayout;
	private String coupon_url="https://api.drivingcoach.example/coach.php/Systemcoupon/lists";
	/**
	 * True only for a pull-refresh fetch; onResume resets it so that a plain reload does not call
	 * refreshFinish on success or on no data.
	 */
	boolean isRefresh=false;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_add:
			startActivity(new Intent(context, AddCouponActivity.class));
			break;
		default:
			break;
		}

	}

	@Override
	public void initView() {
		setContentView(R.layout.coupon);
		pulltoRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		pulltoRefreshLayout.setOnRefreshListener(this);
		lv_coupon = (PullableListView) findViewById(R.id.lv_coupon);
		rl_loading=(RelativeLayout) findViewById(R.id.rl_loading);
		no_data=(RelativeLayout) findViewById(R.id.no_data);
		TextView tv_back= (TextView) findViewById(R.id.tv_back);
		TextView tv_add= (TextView) findViewById(R.id.tv_add);
		tv_back.setOnClickListener(this);
		tv_add.setOnClickListener(this);
		lv_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CouponList.Coupon coupon=(CouponList.Coupon) parent.getItemAtPosition(position);
				Intent intent =new Intent(context, CouponItemActivity.class);
				intent.putExtra("coupon", coupon);
				// The row position modulo 3 goes along with the coupon, so rows 0, 3 and 6 send 0
				// and row 4 sends 1.
				intent.putExtra("position", position%3);
				startActivity(intent);
			}
		});
	}

	private void initData(final String url) {
		new Thread(){
			public void run() {
				if(!TextUtils.isEmpty(token)){
					// The first page is requested with no parameters and the token; an empty reply
					// counts as a failed refresh.
					String data=ConnectNetUtils.postData(url,null,token);
					Log.i(TAG, data+"CCCCCCCCCCDDDD");
					if(!TextUtils.isEmpty(data)){
						processData(data);
					}else {
						mHandler.sendEmptyMessage(FAIL_TO_REFRESH);
					}
				}else {
					// With no token, only a toast is shown and no message is posted to mHandler.
					Util.toast(context, "请登录...", Toast.LENGTH_SHORT);
				}
			};
		}.start();
	}

	protected void processData(String data) {
		CouponList bean=GsonUtil.jsonToBean(data, CouponList.class);
		// Code 0 passes bean.data to mHandler; any other code is shown as the no-data view.
		if(bean.code==0){
			List<CouponList.Coupon> cdata=new ArrayList<CouponList.Coupon>();
			cdata.clear();
			cdata=bean.data;
			Message msg=Message.obtain(mHandler, SUCCESS_GET_COUPON, cdata);
			msg.sendToTarget();
		}else {
			mHandler.sendEmptyMessage(NO_COUPON_DATA);
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Without a connection no request starts, and the pull indicator is closed at once with
		// the failed state.
		if(NetUtils.isConnect(context)){
			isRefresh=true;
			initData(coupon_url);
		}else {
			mHandler.sendEmptyMessage(FAIL_TO_REFRESH);
		}
	
	}

	@Override
	protected void onResume() {
		super.onResume();
		isRefresh=false;
		// Runs on every return to the screen, including after AddCouponActivity, so the list
		// reloads from the first page each time.
		initData(coupon_url);
		
	}
	// refreshFinish/loadmoreFinish states: 0 succeeded, 1 failed, 2 no more data
	private Handler mHandler=new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SUCCESS_GET_COUPON:
				// Replaces both the list and the adapter, so rows appended by earlier load-more
				// calls are dropped.
				couponData=(List<CouponList.Coupon>) msg.obj;
				couponAdapter=new CouponAdapter(context, couponData);
				lv_coupon.setAdapter(couponAdapter);
				rl_loading.setVisibility(View.GONE);
				no_data.setVisibility(View.GONE);
				couponAdapter.notifyDataSetChanged();
				if(isRefresh){
					pulltoRefreshLayout.refreshFinish(0);
				}
				break;
			case NO_COUPON_DATA:
				rl_loading.setVisibility(View.GONE);
				no_data.setVisibility(View.VISIBLE);
				if(isRefresh){
					pulltoRefreshLayout.refreshFinish(0);
				}
				break;
			case FAIL_TO_REFRESH:
				// Called whether or not a pull refresh is in progress, so it also follows a failed
				// reload started from onResume.
				pulltoRefreshLayout.refreshFinish(1);
				break;
			case NO_MORE_DATA:
				pulltoRefreshLayout.loadmoreFinish(2);
				break;
			case FAIL_TO_LOAD_MORE:
				pulltoRefreshLayout.loadmoreFinish(1);
				break;
			case SUCCESS_GET_MORE_COUPON:
				moreData=(List<CouponList.Coupon>) msg.obj;
				// Appends to the list the adapter already holds, so notifyDataSetChanged is enough
				// to show the new rows; couponAdapter stays null until the first page has arrived.
				couponData.addAll(moreData);
				if(couponAdapter!=null){
					couponAdapter.notifyDataSetChanged();
				}	
				pulltoRefreshLayout.loadmoreFinish(0);
				break;
			default:
				break;
			}
		};
	};
	private CouponAdapter couponAdapter;
	

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		if(NetUtils.isConnect(context)){
			loadMore();
		}else {
			mHandler.sendEmptyMessage(FAIL_TO_LOAD_MORE);
		}
	}

	protected void loadMore() {
		new Thread(){
			public void run() {
				HashMap<String, Object> params=new HashMap<String, Object>();
				// The offset is the number of coupons already shown, so 20 loaded coupons give
				// offset 20; an empty list falls back to 10.
				if(couponData.isEmpty()){
					params.put("offset", 10);
				}else {
					params.put("offset", couponData.size());
				}
				initData(coupon_url,params);
			};
		}.start();
	}
	private void initData(final String url,final HashMap<String, Object> params) {
		new Thread(){
			public void run() {
				
				if(!TextUtils.isEmpty(token)){
					String data=loadData(url,params,token );
					Log.i(TAG, data+"DDDDDDDDDDDDDDDDD");
					if(!TextUtils.isEmpty(data)){
						processMoreData(data);										
					}else {
						mHandler.sendEmptyMessage(FAIL_TO_LOAD_MORE);
					}
				}else {
					Util.toast(context, "请登录...", Toast.LENGTH_SHORT);
				}
			};
		}.start();
	}
	protected void processMoreData(String data) {
		CouponList bean=GsonUtil.jsonToBean(data, CouponList.class);
		// Any non-zero code is treated as the end of the data and closes load-more with state 2.
		if(bean.code==0){
			List<CouponList.Coupon> cdata=new ArrayList<CouponList.Coupon>();
			cdata.clear();
			cdata=bean.data;
			Message msg=Message.obtain(mHandler, SUCCESS_GET_MORE_COUPON, cdata);
			msg.sendToTarget();
		}else {
			mHandler.sendEmptyMessage(NO_MORE_DATA);
		}
	}
	/**
	 * Renders one coupon per row, reading each field from couponData at the row position rather
	 * than from the list passed to the base class.
	 */
	class CouponAdapter extends QuavoVikAdapter<CouponList.Coupon> {

		public CouponAdapter(Context context, List<CouponList.Coupon> list) {
			super(context, list);
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			// A new row view is inflated only when none is recycled; its child views are looked up
			// once and kept as the view's tag.
			if (convertView == null) {
				mHolder = new ViewHolder();
				convertView = View.inflate(context, R.layout.coupon_item1, null);
				mHolder.coupon_money = (TextView) convertView.findViewById(R.id.coupon_money);
				mHolder.much= (TextView) convertView.findViewById(R.id.coupon_much);
				mHolder.useTime= (TextView) convertView.findViewById(R.id.time_limit);
				mHolder.total= (TextView) convertView.findViewById(R.id.total);
				mHolder.had= (TextView) convertView.findViewById(R.id.have);
				mHolder.used= (TextView) convertView.findViewById(R.id.use);
				mHolder.left_bg=(RelativeLayout) convertView.findViewById(R.id.rl_left);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			int state=couponData.get(position).status;
			// Status 0 uses the default left background, and every other status value uses the
			// selected one.
			if(state==0){
				mHolder.left_bg.setBackgroundResource(R.drawable.coupons_default_left1);
			}else {
				mHolder.left_bg.setBackgroundResource(R.drawable.coupons_select_left1);
			}
			
			int much=couponData.get(position).money;
			// The same money value fills both the title line and the amount field.
			mHolder.much.setText(+much+"元优惠券");
			mHolder.much.setTextSize(20);
			mHolder.coupon_money.setText(much+"");
			long validity=couponData.get(position).validity;
			// The long validity value goes through DateFormatUtil.formatYMD and is shown after a
			// fixed prefix.
			String valiYMD = DateFormatUtil.formatYMD(validity);
			mHolder.useTime.setText("有效期至"+valiYMD);
			// num, getnum and usenum fill the three count lines in that order, each wrapped in a
			// label and a unit.
			String itotal = couponData.get(position).num+"";
			String total = "总数:"+itotal+"张";
			mHolder.total.setText(total);
			String had_total = couponData.get(position).getnum+"";
			String had = "已领:"+had_total+"张";
			mHolder.had.setText(had);
			String use_total = couponData.get(position).usenum+"";
			String use = "使用:"+use_total+"张";
			mHolder.used.setText(use);
			return convertView;
		}
	}
	class ViewHolder {
		ImageView iv_much;
		LinearLayout ll_bg;
		RelativeLayout left_bg;
		TextView time;
		TextView coupon_money;
		TextView much;
		TextView useTime;
		TextView total;
		TextView had;
		TextView used;
	}
}
