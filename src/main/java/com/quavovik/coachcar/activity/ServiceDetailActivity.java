/*
 * Shows one coach service, chosen by the "sid" intent extra, and lets the coach switch it on or
 * off, delete it or edit it. getData fetches the record on a worker thread, and processData posts
 * the "data" object to mHandler. mHandler fills the views on the main thread and starts a reverse
 * geocode. onGetReverseGeoCodeResult then places the map marker and fills in the address. A status
 * change posts a message that flips serviceState and the switch icon. Returning from the editor
 * with result code 10 refetches the record.
 */
package com.quavovik.coachcar.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mobstat.StatService;
import com.quavovik.coachcar.R;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.utils.DateFormatUtil;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.utils.Util;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 服务详情
 */
public class ServiceDetailActivity extends WapperActivity implements
		OnGetGeoCoderResultListener {
	protected static final String TAG = "ServiceDetailActivity";
	private MapView mMapView = null;
	private TextView address, subject, servicenum, datetime, service_num,
			viewnum, price, service_hour, service_tv_status,
			service_description;
	private TextView tv_back, tv_edit;
	GeoCoder mSearch = null;
	private TextView delete;
	/**
	 * Service id sent as "sid" in every request; it is -1 when the intent carries no extra.
	 */
	private int sid;
	private ImageView service_state;
	/**
	 * Mirrors the server's status, where 0 is closed and 1 is open; the status dialog and the
	 * toggle in mHandler both branch on it.
	 */
	private int serviceState;
	private RadioGroup service_rg_main;
	private static final int GET_SERVICE_DETAIL_SUCCESS = 0;
	// 状态转换成功
	protected static final int CHANGE_SERVICE_STATE_SUCCESS = 1;
	/**
	 * One endpoint serves both directions; only the "status" parameter (0 or 1) differs.
	 */
	private String cstateUrl = "https://api.driving.example/coach.php/Service/editStatus";
	/**
	 * Whole parsed response from processData, assigned before the success message is sent so
	 * handleMessage can read it.
	 */
	private JSONObject jsOb;
	/**
	 * String form of jsOb; editService refuses to open the editor while this is still empty.
	 */
	String service_data;
	/**
	 * Kept as fields because onGetReverseGeoCodeResult recentres the map on them after the
	 * asynchronous geocode returns.
	 */
	private double latitude;
	private double longitude;
	private LatLng ptCenter;
	private BaiduMap baiduMap;

	// 显示服务详情、更新服务状态
	private Handler mHandler = new Handler() {

		// Runs on the thread that created the activity, so view updates from the worker threads go
		// through here.
		public void handleMessage(android.os.Message msg) {
			if (msg.what == GET_SERVICE_DETAIL_SUCCESS) {
				// Copies the whole response for the editor, so editing works only after this first
				// message has arrived.
				service_data = jsOb.toString();
				JSONObject object = (JSONObject) msg.obj;
				// optDouble yields NaN for a missing key, and that NaN would flow into ptCenter
				// and the geocode request.
				latitude = object.optDouble("latitude");
				longitude = object.optDouble("longitude");
				ptCenter = new LatLng(latitude, longitude);
				// 反Geo搜索
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(ptCenter));
				// Any course other than 0, 1 or 2 leaves the prefix empty, so type 2 would show
				// "/科目二".
				String subjectc = "";
				int course_subject = object.optInt("course");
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
				}

				// 科目
				int type = object.optInt("type");
				// Only types 2 and 3 restyle the label; other values leave it as the layout set
				// it.
				switch (type) {
				case 2:
					subject.setText(subjectc + "/" + "科目二");
					subject.setBackgroundResource(R.drawable.subject2);
					subject.setTextColor(color_subject_2);
					break;
				case 3:
					subject.setText(subjectc + "/" + "科目三");
					subject.setBackgroundResource(R.drawable.subject3);
					subject.setTextColor(color_subject_3);
					break;
				default:
					break;
				}

				servicenum.setText("编号：" + object.optString("servicenumber"));

				long time = object.optInt("datetime");
				datetime.setText("添加时间:" + DateFormatUtil.formatYMD(time));

				service_num.setText("服务:" + object.optInt("num") + "次");
				viewnum.setText("查看:" + object.optInt("viewnum") + "次");
				// For a price of 25 this shows "¥25.00元/小时"; a missing price gives NaN and prints
				// the format's NaN symbol.
				double priceValue = object.optDouble("price");
				DecimalFormat formater = new DecimalFormat("0.00");
				String format2 = formater.format(priceValue);
				String show = "¥"+format2 + "元/小时";
				SpannableString ss = new SpannableString(show);
				// A string's index within itself is 0, so the orange span covers the whole text.
				int start = show.indexOf(show);
				int end = start + show.length();
				ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6c02")),
						start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				price.setText(ss);
				service_description.setText(object.optString("explain"));
				int tstart = object.optInt("start");
				int tend = object.optInt("end");
				int tminute = object.optInt("minute");
				// Both ends share one minute value, so start 8, end 17 and minute 5 display as
				// "8:05-17:05".
				DecimalFormat format = new DecimalFormat("00");
				String timeMinute = format.format(tminute);
				service_hour.setText(tstart + ":" + timeMinute + "-" + tend
						+ ":" + timeMinute);
				int status = object.optInt("status");
				// Kept so the status dialog knows which direction the next change goes.
				serviceState = status;
				switch (status) {
				case 0:
					service_tv_status.setText("关");
					service_state.setImageResource(R.drawable.service_switch_close);
					break;
				case 1:
					service_tv_status.setText("开");
					service_state.setImageResource(R.drawable.service_switch_open);
					break;
				default:
					break;
				}
				// Each weekday flag is 1 for available and 0 for not; any other value leaves that
				// button untouched.
				int mon = object.optInt("mon");
				int tue = object.optInt("tue");
				int wed = object.optInt("wed");
				int thu = object.optInt("thu");
				int fri = object.optInt("fri");
				int sat = object.optInt("sat");
				int sun = object.optInt("sun");

				// 星期一
				RadioButton rb1 = (RadioButton) service_rg_main
						.findViewById(R.id.one);
				// Child index 0 to 6 of service_rg_main is assumed to match Monday to Sunday, the
				// same order as the ids one to seven.
				switch (mon) {
				case 0:
					service_rg_main.getChildAt(0).setSelected(false);
					rb1.setTextColor(Color.GRAY);
					break;
				case 1:
					service_rg_main.getChildAt(0).setSelected(true);
					rb1.setTextColor(Color.WHITE);
					break;
				default:
					break;
				}
				// 星期二
				RadioButton rb2 = (RadioButton) service_rg_main
						.findViewById(R.id.two);
				switch (tue) {
				case 0:
					service_rg_main.getChildAt(1).setSelected(false);
					rb2.setTextColor(Color.GRAY);
					break;
				case 1:
					service_rg_main.getChildAt(1).setSelected(true);
					rb2.setTextColor(Color.WHITE);
					break;
				default:
					break;
				}
				// 星期三
				RadioButton rb3 = (RadioButton) service_rg_main
						.findViewById(R.id.three);
				switch (wed) {
				case 0:
					service_rg_main.getChildAt(2).setSelected(false);
					rb3.setTextColor(Color.GRAY);
					break;
				case 1:
					service_rg_main.getChildAt(2).setSelected(true);
					rb3.setTextColor(Color.WHITE);
					break;
				default:
					break;
				}
				// 星期四
				RadioButton rb4 = (RadioButton) service_rg_main
						.findViewById(R.id.four);
				switch (thu) {
				case 0:
					service_rg_main.getChildAt(3).setSelected(false);
					rb4.setTextColor(Color.GRAY);
					break;
				case 1:
					service_rg_main.getChildAt(3).setSelected(true);
					rb4.setTextColor(Color.WHITE);
					break;
				default:
					break;
				}
				// 星期五
				RadioButton rb5 = (RadioButton) service_rg_main
						.findViewById(R.id.five);
				switch (fri) {
				case 0:
					service_rg_main.getChildAt(4).setSelected(false);
					rb5.setTextColor(Color.GRAY);
					break;
				case 1:
					service_rg_main.getChildAt(4).setSelected(true);
					rb5.setTextColor(Color.WHITE);
					break;
				default:
					break;
				}
				// 星期六
				RadioButton rb6 = (RadioButton) service_rg_main
						.findViewById(R.id.six);
				switch (sat) {
				case 0:
					service_rg_main.getChildAt(5).setSelected(false);
					rb6.setTextColor(Color.GRAY);
					break;
				case 1:
					service_rg_main.getChildAt(5).setSelected(true);
					rb6.setTextColor(Color.WHITE);
					break;
				default:
					break;
				}
				// 星期日
				RadioButton rb7 = (RadioButton) service_rg_main
						.findViewById(R.id.seven);
				switch (sun) {
				case 0:
					service_rg_main.getChildAt(6).setSelected(false);
					rb7.setTextColor(Color.GRAY);
					break;
				case 1:
					service_rg_main.getChildAt(6).setSelected(true);
					rb7.setTextColor(Color.WHITE);
					break;
				default:
					break;
				}
			} else if (CHANGE_SERVICE_STATE_SUCCESS == msg.what) {
				// 更改显示状态
				if (serviceState == 0) {
					// The local state flips only after the server reports code 0, so a failed
					// request leaves the display unchanged.
					serviceState = 1;// 修改成开
					service_tv_status.setText("开");
					service_state.setImageResource(R.drawable.service_switch_open);
				} else if (serviceState == 1) {
					serviceState = 0;// 修改成关
					service_tv_status.setText("关");
					service_state.setImageResource(R.drawable.service_switch_close);
				}
			}
		};
	};

	@Override
	public void onClick(View v) {
		// One map is shared by the listeners created in this click and is cleared before each use.
		final HashMap<String, Object> parmas = new HashMap<>();
		switch (v.getId()) {
		// 返回
		case R.id.tv_back:
			finish();
			break;
		// 编辑
		case R.id.tv_edit:
			editService();
			break;
		case R.id.delete:
			// 是否删除服务操作
			View v1 = View
					.inflate(this, R.layout.layout_delete_service_dialog, null);
			// Custom confirmation dialog; its cancel and confirm views get their own listeners
			// below.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final AlertDialog dialog = builder.create();
			dialog.setView(v1, 0, 0, 0, 0);
			dialog.show();
			TextView address_service = (TextView) v1
					.findViewById(R.id.address_service);
			TextView confirm = (TextView) v1.findViewById(R.id.confirm);
			// Shows the geocoded address so the user can tell which service is being deleted.
			address_service.setText(address.getText().toString());
			TextView cancel = (TextView) v1.findViewById(R.id.cancel);
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			confirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// finish runs without waiting for the request; the outcome is reported only by
					// a toast.
					deleteService("https://api.driving.example/coach.php/Service/remove");
					finish();
				}
			});
			break;
		case R.id.rl4:
			// 弹出更换状态选择提示框

			View changeView = View.inflate(context,
					R.layout.layout_service_change_tip, null);
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			final AlertDialog dialog2 = ab.create();
			dialog2.setView(changeView, 0, 0, 0, 0);
			dialog2.show();
			TextView cancel2 = (TextView) changeView.findViewById(R.id.cancel);
			final TextView change = (TextView) changeView
					.findViewById(R.id.change);
			final TextView changedes = (TextView) changeView
					.findViewById(R.id.changedes);
			// The dialog offers the opposite of the current state: open shows "关闭" with the close
			// tip, and closed shows "开启" with the open tip.
			if (1 == serviceState) {
				change.setText("关闭");
				changedes.setText(getString(R.string.service_close_tip));
			} else if (serviceState == 0) {
				change.setText("开启");
				changedes.setText(getString(R.string.service_open_tip));
			}

			cancel2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog2.dismiss();
				}
			});
			change.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog2.dismiss();
					// 更改服务状态
					if (1 == serviceState) {
						// 开->关
						parmas.clear();
						// Sends the opposite status, so from open this sends 0; mHandler flips
						// serviceState once the server accepts.
						parmas.put("sid", sid);
						parmas.put("status", 0);
						changeServiceState(parmas, cstateUrl);

					} else if (serviceState == 0) {
						// 关->开
						change.setText("开启");
						changedes.setText(getString(R.string.service_open_tip));
						parmas.clear();
						parmas.put("sid", sid);
						parmas.put("status", 1);
						changeServiceState(parmas, cstateUrl);

					}

				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the sid to the given URL on a new thread and reports the result by toast, with no
	 * retry and no view change.
	 */
	private void deleteService(final String deleteUrl) {
		new Thread() {
			public void run() {
				HashMap<String, Object> paramsData = new HashMap<>();
				paramsData.put("sid", sid);
				String data = loadData(deleteUrl, paramsData, token);
				// An empty reply is treated as a network failure; otherwise code 0 means deleted
				// and any other code shows the server's message.
				if (!TextUtils.isEmpty(data)) {
					ResultInfo bean = GsonUtil.jsonToBean(data,
							ResultInfo.class);
					if (bean.code == 0) {
						// Util.toast shows the toast on the main thread.
						Util.toast(context, "删除成功", Toast.LENGTH_SHORT);
					} else {
						Util.toast(context, bean.codeMsg, Toast.LENGTH_SHORT);
					}
				} else {
					Util.toast(context, "请检查网络连接", Toast.LENGTH_SHORT);
				}
			};
		}.start();
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_service_detail);
		initWidget();
		// Read after initWidget but before initData, so the fetch thread sees the real sid.
		sid = getIntent().getIntExtra("sid", -1);
		delete.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		tv_edit.setOnClickListener(this);
		// Starts the background fetch; mHandler later calls mSearch, which is created a few lines
		// below.
		initData();
		baiduMap = mMapView.getMap();
		UiSettings mUiSetting = baiduMap.getUiSettings();
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		// Finds the first ZoomControls child of the map view and hides it.
		int childCount = mMapView.getChildCount();
		View zoom = null;
		for (int i = 0; i < childCount; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				zoom = child;
				break;
			}
		}
		zoom.setVisibility(View.GONE);
		mUiSetting.setCompassEnabled(true);
		// Removes whichever child sits at index 1 of the map view.
		mMapView.removeViewAt(1);
	}

	private void initWidget() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		address = (TextView) findViewById(R.id.address);
		subject = (TextView) findViewById(R.id.subject);
		servicenum = (TextView) findViewById(R.id.servicenum);
		datetime = (TextView) findViewById(R.id.datetime);
		service_num = (TextView) findViewById(R.id.service_num);
		viewnum = (TextView) findViewById(R.id.viewnum);
		price = (TextView) findViewById(R.id.price);
		service_hour = (TextView) findViewById(R.id.service_hour);
		service_tv_status = (TextView) findViewById(R.id.service_tv_status);
		service_description = (TextView) findViewById(R.id.service_description);
		delete = (TextView) findViewById(R.id.delete);
		service_rg_main = (RadioGroup) findViewById(R.id.service_rg_main);
		View changeServiceState = findViewById(R.id.rl4);
		changeServiceState.setOnClickListener(this);
		service_state = (ImageView) findViewById(R.id.service_state);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_edit = (TextView) findViewById(R.id.tv_edit);
	}

	/**
	 * Posts paramMap to url on a new thread; an empty reply and a non-zero code both end in a
	 * toast with no state change.
	 */
	protected void changeServiceState(final HashMap<String, Object> paramMap,
			final String url) {
		new Thread() {
			public void run() {
				String loadData = loadData(url, paramMap, token);
				if (TextUtils.isEmpty(loadData)) {
					Util.toast(getApplicationContext(), "请检查网络连接",
							Toast.LENGTH_SHORT);
					return;
				}
				ResultInfo bean = GsonUtil
						.jsonToBean(loadData, ResultInfo.class);
				// The UI change goes through mHandler because this code runs off the main thread.
				if (bean.code == 0) {
					// 通过hanler更新显示状态
					mHandler.sendEmptyMessage(CHANGE_SERVICE_STATE_SUCCESS);
				} else {
					Util.toast(getApplicationContext(), bean.codeMsg,
							Toast.LENGTH_SHORT);
				}
			};
		}.start();
	}

	private void initData() {
		getData();
	}

	private void getData() {
		new Thread() {
			@Override
			public void run() {
				// Without a token nothing is requested and no message is shown, so the views keep
				// their layout defaults.
				if (!TextUtils.isEmpty(token)) {
					HashMap<String, Object> paramMap = new HashMap<>();
					paramMap.put("sid", sid);
					String data = loadData("https://api.driving.example/coach.php/Service/info",
							paramMap, token);
					if (!TextUtils.isEmpty(data)) {
						processData(data);
					}
				}
			}
		}.start();
	}

	/**
	 * Runs on the worker thread from getData. Success goes to mHandler; failures toast through
	 * Util.toast.
	 */
	protected void processData(String data) {
		ResultInfo bean = GsonUtil.jsonToBean(data, ResultInfo.class);
		// Code 0 hands the "data" object to mHandler; a JSON failure is only printed, so the
		// screen stays unfilled.
		if (bean.code == 0) {
			try {
				jsOb = new JSONObject(data);
				JSONObject object = jsOb.optJSONObject("data");
				Message msg = Message.obtain(mHandler,
						GET_SERVICE_DETAIL_SUCCESS, object);
				msg.sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (503 != bean.code) {
			Util.toast(context, bean.codeMsg, Toast.LENGTH_SHORT);
		}
	}

	// 编辑
	public void editService() {
		// Opens the editor only after details have loaded, and passes the full response for it to
		// prefill; request code 102 is matched in onActivityResult.
		if (!TextUtils.isEmpty(service_data)) {
			Intent intent = new Intent(context, EditServiceActiviy.class);
			intent.putExtra("service_data", service_data);
			// 设置返回请求码
			startActivityForResult(intent, 102);
		}
	}

	@Override
	protected void onPause() {
		// The map view's lifecycle is forwarded, and page timing is paired under the same label in
		// onResume.
		mMapView.onPause();
		StatService.onPageEnd(this, "服务详情");
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		StatService.onPageStart(this, "服务详情");
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		// Releases the geocoder created in initView.
		mSearch.destroy();
		super.onDestroy();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {

	}

	/**
	 * 反Geo搜索结果：显示位置和地址
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A null result or any error code only shows a toast, leaving the map and address as they
		// were.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(context, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
		} else {
			// Clears earlier overlays so a refetch after editing does not leave a second marker.
			baiduMap.clear();
			baiduMap.addOverlay(new MarkerOptions().position(result
					.getLocation()).icon(
							BitmapDescriptorFactory
									.fromResource(R.drawable.icon_marka)));
			baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
					.getLocation()));
			// The marker sits at the geocoded location, but the camera animates to the stored
			// coordinates at zoom level 17.
			LatLng ll = new LatLng(latitude, longitude);
			MapStatus mMapStatus = new MapStatus.Builder().target(ll).zoom(17)
					.build();
			MapStatusUpdate u = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			baiduMap.animateMapStatus(u);
			address.setText(result.getAddress());

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the editor's request code 102 with result code 10 and non-null data triggers a
		// refetch; any other return is ignored.
		if (null != data) {
			if (requestCode == 102) {
				if (resultCode == 10) {
					// 更新详情页数据
					getData();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
