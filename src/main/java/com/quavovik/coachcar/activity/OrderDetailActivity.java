/*
 * Shows one order's details, fetched by the "oid" intent extra, and lets the user act on it. Each
 * request runs on a new worker thread; the order load hands its parsed JSON to mHandler on the
 * main thread, which fills every view and picks the action buttons from the order status. The
 * cancel and confirm actions post to the server and call getData again on success. A scanned code
 * from the capture screen is sent to complete the order. initView must run before any load, since
 * it sets oid, mSearch and fetcher. onResume reloads every time the screen returns. The isRefresh
 * flag decides whether a load shows the progress dialog and whether the pull-to-refresh layout is
 * finished afterwards.
 */
package com.quavovik.coachcar.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mobstat.StatService;
import com.quavovik.coachcar.R;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.imageFetcher.ImageFetcher;
import com.quavovik.coachcar.net.NetUtils;
import com.quavovik.coachcar.pullview.PullToRefreshLayout;
import com.quavovik.coachcar.utils.DateFormatUtil;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.utils.Util;
import com.quavovik.coachcar.view.CircularImage;
import com.quavovik.coachcar.view.CustomProgress;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class OrderDetailActivity extends WapperActivity implements
		PullToRefreshLayout.OnRefreshListener {
	private static final String TAG = "OrderDetailActivity";
	/**
	 * Order id read from the intent in initView, -1 when the extra is absent; sent as "oid" by the
	 * info, cancel and confirm requests.
	 */
	private int oid;
	private TextView tv_subject;
	private TextView tv_ordernum;
	private TextView tv_ordertime;
	private TextView tv_state;

	private CircularImage circular_avatar;
	private TextView txt_usename;
	private TextView txt_sex;
	private TextView txt_practice;
	private TextView txt_user_phone;
	private ImageFetcher fetcher;

	private TextView tv_address;
	private TextView tv_pretime;
	private TextView tv_traintime;
	private TextView price;
	private TextView service_description;

	private CircularImage iv_pic;
	private TextView comment_name;
	private TextView comment_time;
	private TextView comment_content;
	private RatingBar comment_grade;

	private LinearLayout ll_opera;
	private TextView search_code;
	private TextView confirm_order;
	private TextView cancel_order;

	private TextView tv_back;
	private GeoCoder mSearch = null;
	/**
	 * The order's coordinates and address are refreshed on each successful load. lat, lng and
	 * addressDetail stay 0.0, 0.0 and null until then, and are what the address row passes on.
	 */
	LatLng latLing;
	private double lat;
	private double lng;
	private String addressDetail;
	private RelativeLayout rl_training_address;
	private LinearLayout ll_comment;
	private RelativeLayout rl_call;
	/**
	 * Taken from the user's "mobile" field on each load; the call dialog shows and dials it, so it
	 * is null before the first load.
	 */
	private String user_phone;
	private TextView cancel_des;
	/**
	 * Row holding the cancellation reason; shown only for status -10 with a usable reason.
	 */
	private RelativeLayout rl7;
	/**
	 * The handler is built during activity construction, so it is bound to the main looper. Worker
	 * threads post here, and every view change happens in this method.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DONE_DATA:
				CustomProgress.DisMiss();
				// Both sections are hidden first so that only the status branch below re-shows
				// what applies. Without this, a reload after a status change would leave a stale
				// comment or reason visible.
				ll_comment.setVisibility(View.GONE);
				rl7.setVisibility(View.GONE);
				JSONObject jsObject = (JSONObject) msg.obj;
				JSONObject dObject = jsObject.optJSONObject("data");
				JSONObject uObject = dObject.optJSONObject("user");
				// The raw user object is stored in the shared preferences under "user_info";
				// commit writes it synchronously.
				sp.edit().putString("user_info", uObject.toString()).commit();
				JSONObject uAObject = uObject.optJSONObject("avatar");
				// 科目
				int course_subject = 0;
				String subjectc = "";
				// Course 0, 1 and 2 map to a label. Any other value keeps the empty string, so the
				// subject text then starts with "/".
				course_subject = dObject.optInt("course");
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
				// 类型
				int type = dObject.optInt("type");
				// Only types 2 and 3 set the subject text, background and color. Any other type
				// leaves tv_subject as it was from the layout or the previous load.
				if (2 == type) {
					tv_subject.setText(subjectc + "/科目二");
					tv_subject.setBackgroundResource(R.drawable.subject2);
					tv_subject.setTextColor(color_subject_2);
				} else if (3 == type) {
					tv_subject.setText(subjectc + "/科目三");
					tv_subject.setBackgroundResource(R.drawable.subject3);
					tv_subject.setTextColor(color_subject_3);
				}
				tv_ordernum.setText("订单号：" + dObject.optString("ordernumber"));
				int dataTime = dObject.optInt("datetime");
				tv_ordertime.setText("订单时间："
						+ DateFormatUtil.formatYMD(dataTime));

				// 状态
				int state = dObject.optInt("status");

				// The same coordinates are read twice: the LatLng feeds the reverse geocode
				// request, and the doubles go to the address screen. optDouble yields NaN when a
				// field is missing.
				latLing = new LatLng(dObject.optDouble("latitude"),
						dObject.optDouble("longitude"));
				lat = dObject.optDouble("latitude");
				lng = dObject.optDouble("longitude");
				addressDetail = dObject.optString("address");
				tv_address.setText(addressDetail);
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(latLing));
				// Each known status sets both search_code and ll_opera. 10 shows the
				// confirm/cancel bar, 20 shows only the scan button, and 30, 40, 0 and -10 hide
				// both. Only 40 fills the comment section. Any other status changes nothing here,
				// so the text and buttons from the previous load remain.
				if (10 == state) {
					search_code.setVisibility(View.GONE);
					ll_opera.setVisibility(View.VISIBLE);
					tv_state.setText("已支付,等待教练确认");
					tv_state.setTextColor(color_subject_2);
				} else if (20 == state) {
					tv_state.setText("已确认");
					search_code.setVisibility(View.VISIBLE);
					ll_opera.setVisibility(View.GONE);
					tv_state.setTextColor(context.getResources().getColor(
							R.color.state_comfirm));
					tv_state.setBackgroundResource(R.drawable.done_bg);
				} else if (30 == state) {
					tv_state.setText("已完成");
					tv_state.setTextColor(context.getResources().getColor(
							R.color.state_done));
					tv_state.setBackgroundResource(R.color.transparent);
					search_code.setVisibility(View.GONE);
					ll_opera.setVisibility(View.GONE);
				} else if (40 == state) {
					tv_state.setText("已评价");
					tv_state.setTextColor(color_gray);
					search_code.setVisibility(View.GONE);
					ll_opera.setVisibility(View.GONE);
					ll_comment.setVisibility(View.VISIBLE);
					JSONObject cObject = dObject.optJSONObject("comment");
					JSONObject cAObject = cObject.optJSONObject("avatar");
					fetcher.loadImage("https://api.coach.example/" + cAObject.optString("normal"),
							iv_pic);
					// The comment time is read as an int and widened to long before formatting.
					long ctime = cObject.optInt("datetime");
					int grade = cObject.optInt("grade");
					// The grade is halved with float division, so a grade of 7 gives 3.5 stars
					// rather than 3.
					comment_grade.setRating(grade / 2.0f);
					comment_name.setText(cObject.optString("name"));
					comment_time.setText(DateFormatUtil.formatYMD(ctime));
					comment_content.setText(cObject.optString("comment"));
				} else if (0 == state) {
					tv_state.setText("等待支付");
					tv_state.setTextColor(color_red);
					search_code.setVisibility(View.GONE);
					ll_opera.setVisibility(View.GONE);
				} else if (-10 == state) {
					tv_state.setText("已取消");
					tv_state.setTextColor(color_black);
					search_code.setVisibility(View.GONE);
					ll_opera.setVisibility(View.GONE);
					String reason = dObject.optString("status_describe");
					// The reason must be non-empty after trimming and not the literal "null",
					// which optString returns for a JSON null field. Otherwise rl7 stays hidden
					// from the reset above.
					if (!TextUtils.isEmpty(reason)
							&& !"".equals(reason.trim())
							&& !reason.equals("null")) {
						rl7.setVisibility(View.VISIBLE);
						cancel_des.setText(reason);
					}
				}

				fetcher.loadImage("https://api.coach.example/" + uAObject.optString("normal"),
						circular_avatar);
				txt_usename.setText("" + uObject.optString("name"));
				// 性别
				int sex = uObject.optInt("sex");
				// Only 1 and 2 set a text; other values leave the sex label unchanged.
				if (1 == sex) {
					txt_sex.setText("性别 : 男");
				} else if (2 == sex) {
					txt_sex.setText("性别 : 女");
				}
				txt_practice.setText("已练习 : " + uObject.optString("num") + "次");
				user_phone = uObject.optString("mobile");
				txt_user_phone.setText(user_phone);
				tv_pretime.setText("预约时间：" + dObject.optString("timestr"));
				tv_traintime.setText(dObject.optInt("duration") + "小时");
				// The amount always shows two decimals: 120.5 becomes "120.50" and 80 becomes
				// "80.00".
				double money = dObject.optDouble("money");
				DecimalFormat formater = new DecimalFormat("0.00");
				String format = formater.format(money);
				price.setText("¥" + format + "元");
				service_description.setText(dObject.optString("explain"));
				
				// After a pull the pull layout is closed here. A first load instead relies on the
				// progress dialog dismissed at the top.
				if(isRefresh){
					pulltoRefreshLayout.refreshFinish(0);
				}
				break;
			// Sent when the server code is nonzero or a cancel fails; it only clears the progress
			// dialog and any pull in progress, keeping the views already shown.
			case NO_DATA:
				CustomProgress.DisMiss();
				if(isRefresh){
					pulltoRefreshLayout.refreshFinish(0);
				}
				break;

			// Sent for an empty response or no network; the pull is finished with result 1 instead
			// of 0. The progress dialog is not dismissed here.
			case FAIL_TO_REFRESH:
				pulltoRefreshLayout.refreshFinish(1);
				break;

			// A successful cancel reloads the order, so the screen switches to the status -10
			// layout.
			case CANCEL_ORDER_DONE:
				CustomProgress.DisMiss();
				Toast.makeText(OrderDetailActivity.this, "取消成功", Toast.LENGTH_SHORT)
						.show();
				getData();
				break;
			}
		};
	};
	/**
	 * Message codes for mHandler; they only need to be distinct.
	 */
	private static final int DONE_DATA = 0;
	private static final int NO_DATA = 1;
	private static final int CANCEL_ORDER_DONE = 3;
	private static final int FAIL_TO_REFRESH = 2;
	private PullToRefreshLayout pulltoRefreshLayout;
	/**
	 * Set true by the first pull and reset only in initView, so once a pull has happened, later
	 * loads also finish the pull layout.
	 */
	private boolean isRefresh = false;

	@Override
	public void initView() {
		// The layout must be set before initWidget looks up views, and the listeners below need
		// those views.
		setContentView(R.layout.activity_order_detail);
		initWidget();
		search_code.setOnClickListener(this);
		confirm_order.setOnClickListener(this);
		cancel_order.setOnClickListener(this);
		circular_avatar.setOnClickListener(this);
		rl_training_address.setOnClickListener(this);
		rl_call.setOnClickListener(this);
		tv_back.setOnClickListener(this);

		// oid, mSearch and fetcher are set here, before onResume triggers the first getData.
		oid = getIntent().getIntExtra("oid", -1);
		mSearch = GeoCoder.newInstance();
		fetcher = new ImageFetcher(this, 100);
		isRefresh = false;
	}

	private void initWidget() {
		// Looks up every view by id; each later setter assumes the layout contains all of these
		// ids.
		pulltoRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		pulltoRefreshLayout.setOnRefreshListener(this);
		tv_subject = (TextView) findViewById(R.id.tv_subject);
		tv_ordernum = (TextView) findViewById(R.id.tv_ordernum);
		tv_ordertime = (TextView) findViewById(R.id.tv_ordertime);
		tv_state = (TextView) findViewById(R.id.tv_state);
		circular_avatar = (CircularImage) findViewById(R.id.img_circular_avatar);
		txt_usename = (TextView) findViewById(R.id.txt_usename);
		txt_sex = (TextView) findViewById(R.id.txt_sex);
		txt_practice = (TextView) findViewById(R.id.txt_practice);
		txt_user_phone = (TextView) findViewById(R.id.txt_user_phone);
		tv_address = (TextView) findViewById(R.id.tv_address);
		service_description = (TextView) findViewById(R.id.service_description);
		tv_pretime = (TextView) findViewById(R.id.tv_pretime);
		tv_traintime = (TextView) findViewById(R.id.tv_traintime);
		price = (TextView) findViewById(R.id.price);
		iv_pic = (CircularImage) findViewById(R.id.iv_pic);
		comment_name = (TextView) findViewById(R.id.comment_name);
		comment_time = (TextView) findViewById(R.id.comment_time);
		comment_content = (TextView) findViewById(R.id.comment_content);
		comment_grade = (RatingBar) findViewById(R.id.comment_grade);
		ll_opera = (LinearLayout) findViewById(R.id.ll_opera);
		search_code = (TextView) findViewById(R.id.search_code);
		confirm_order = (TextView) findViewById(R.id.done_order);
		cancel_order = (TextView) findViewById(R.id.cancel_order);
		tv_back = (TextView) findViewById(R.id.tv_back);
		rl_training_address = (RelativeLayout) findViewById(R.id.rl_training_address);
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		rl_call = (RelativeLayout) findViewById(R.id.rl_call);
		rl7 = (RelativeLayout) findViewById(R.id.rl7);
		cancel_des = (TextView) findViewById(R.id.cancel_description);
	}

	/**
	 * Shows the blocking progress dialog only when the load did not come from a pull, then starts
	 * the same fetch as getData.
	 */
	private void initData() {
		if (!isRefresh) {
			CustomProgress.getInstance(this);
			CustomProgress.show2(this, "加载中...", true, null);
		}
		getData();
	}

	/**
	 * Runs the info request on a new thread and does nothing when token is empty. A non-empty
	 * response goes to proccessData; an empty one sends FAIL_TO_REFRESH. Called from onResume,
	 * initData, a successful cancel and a successful confirm.
	 */
	protected void getData() {
		new Thread() {
			public void run() {
				if (!TextUtils.isEmpty(token)) {
					HashMap<String, Object> paramsData = new HashMap<String, Object>();
					paramsData.put("oid", oid);
					String data = loadData("https://api.coach.example/coach.php/Order/info",
							paramsData, token);
					Log.i(TAG, data + "111111111111");
					if (!TextUtils.isEmpty(data)) {
						proccessData(data);
					} else {
						mHandler.sendEmptyMessage(FAIL_TO_REFRESH);
					}
				}
			};
		}.start();
	}

	/**
	 * Runs on the worker thread. The response is read once into ResultInfo to check code. Only
	 * code 0 is parsed again as a JSONObject and passed as msg.obj with DONE_DATA; any other code
	 * sends NO_DATA.
	 */
	private void proccessData(String data) {
		ResultInfo bean = GsonUtil.jsonToBean(data, ResultInfo.class);
		if (bean.code == 0) {
			try {
				JSONObject jsOb = new JSONObject(data);
				// Message.obtain takes a pooled message aimed at mHandler, and sendToTarget queues
				// it for the main thread.
				Message msg = Message.obtain(mHandler, DONE_DATA, jsOb);
				msg.sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			mHandler.sendEmptyMessage(NO_DATA);
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the ids whose listeners were set in initView; other ids are ignored.
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.img_circular_avatar:
			startActivity(new Intent(context, UserInfoActivity.class));
			break;
		case R.id.rl_call:
			// The dialog shows the stored number and wires its own buttons. Call starts
			// ACTION_CALL, which dials directly and needs the CALL_PHONE permission.
			View v1 = getLayoutInflater().inflate(R.layout.layout_call_dialog,
					null);
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final AlertDialog dialog = builder.create();
			dialog.setView(v1, 0, 0, 0, 0);
			dialog.show();
			TextView num = (TextView) v1.findViewById(R.id.tv_phone_num);
			num.setText(user_phone);
			TextView call = (TextView) v1.findViewById(R.id.call);
			TextView cancel = (TextView) v1.findViewById(R.id.cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			call.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + user_phone)));
				}
			});
			break;
		case R.id.rl_training_address:
			// Forwards the values from the last successful load, or the defaults 0.0, 0.0 and null
			// before one.
			Intent intent = new Intent(this, AddressDetailActivity.class);
			intent.putExtra("latitude", lat);
			intent.putExtra("longitude", lng);
			intent.putExtra("addressDetail", addressDetail);
			startActivity(intent);
			break;
		case R.id.search_code:
			// Request code 102 is the one onActivityResult checks for the scanned result.
			startActivityForResult(new Intent(context, MipcaActivityCapture.class), 102);
			break;
		case R.id.done_order:
			confirmOrder();
			break;
		case R.id.cancel_order:
			cancel_order();
			break;
		}
	}

	/**
	 * Opens a dialog with a reason field. Confirm dismisses it, shows progress and posts oid plus
	 * the typed text on a worker thread. Success sends CANCEL_ORDER_DONE, which reloads. A nonzero
	 * code toasts the server's codeMsg, an empty reply toasts a fixed text, and both send NO_DATA
	 * to clear the progress dialog.
	 */
	private void cancel_order() {
		View cancelView = View.inflate(this,
				R.layout.layout_cancel_order_dialog, null);
		final TextView cancel = (TextView) cancelView.findViewById(R.id.cancel);
		final TextView confirm = (TextView) cancelView
				.findViewById(R.id.confirm);
		final EditText et_why = (EditText) cancelView.findViewById(R.id.et_why);
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		dialog.setView(cancelView, 0, 0, 0, 0);
		dialog.show();
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				CustomProgress.getInstance(OrderDetailActivity.this);
				CustomProgress.show2(OrderDetailActivity.this, "取消中...", true, null);
				new Thread() {

					@Override
					public void run() {
						HashMap<String, Object> parmas = new HashMap<String, Object>();
						parmas.put("oid", oid);
						parmas.put("describe", et_why.getText().toString());
						String data = loadData("https://api.coach.example/coach.php/Order/cancel",
								parmas, token);
						if (!TextUtils.isEmpty(data)) {
							ResultInfo bean = GsonUtil.jsonToBean(data,
									ResultInfo.class);
							if (bean.code == 0) {
								mHandler.sendEmptyMessage(CANCEL_ORDER_DONE);
							} else {
								Util.toast(OrderDetailActivity.this, bean.codeMsg, Toast.LENGTH_SHORT);
								mHandler.sendEmptyMessage(NO_DATA);
							}
						} else {
							Util.toast(OrderDetailActivity.this, "取消失败", Toast.LENGTH_SHORT);
							mHandler.sendEmptyMessage(NO_DATA);
						}
					}
				}.start();
			}
		});
	}

	/**
	 * Posts the order id to the confirm endpoint without a progress dialog. An empty response is
	 * dropped with no message; otherwise proccessDoneData decides.
	 */
	private void confirmOrder() {
		new Thread() {
			@Override
			public void run() {
				HashMap<String, Object> parmas = new HashMap<String, Object>();
				parmas.put("oid", oid);
				Log.i(TAG, parmas.toString());
				String data = loadData("https://api.coach.example/coach.php/Order/confirm", parmas, token);
				Log.i(TAG, data + "v");
				if (!TextUtils.isEmpty(data)) {
					proccessDoneData(data);
				}
			}

		}.start();

	}

	/**
	 * Called on the worker thread: code 0 reloads the order through getData, and any other code
	 * shows a toast.
	 */
	protected void proccessDoneData(String data) {
		ResultInfo bean = GsonUtil.jsonToBean(data, ResultInfo.class);
		if (bean.code == 0) {
			getData();
		} else {
			Util.toast(context, "确认失败", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Acts only on request 102 with RESULT_OK and non-null data. The scanner's "result" extra is
	 * sent as "qr_code"; super is called in every case.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			if (requestCode == 102 && resultCode == RESULT_OK) {
				String code_back = data.getStringExtra("result");
				Log.i(TAG, code_back + "CCCCCCCCCCCC");
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("qr_code", code_back);
				doneOrder(map);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Posts the scanned code and toasts the outcome without reloading the order. The null check on
	 * bean routes a response that yields no object to the failure toast.
	 */
	private void doneOrder(final HashMap<String, Object> paramsData) {
		new Thread() {
			public void run() {
				String loadData = loadData("https://api.coach.example/coach.php/Order/complete",
						paramsData, token);
				ResultInfo bean = GsonUtil.jsonToBean(loadData, ResultInfo.class);
				if (bean != null && bean.code == 0) {
					Util.toast(context, "已确认身份", Toast.LENGTH_SHORT);
				} else {
					Util.toast(context, "确认身份失败", Toast.LENGTH_SHORT);
				}
			}
		}.start();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		
	}
	/**
	 * Reports vertical scrolling as possible for any direction value.
	 */
	public boolean canScrollVertically(int direction) {
		return true;
	}
	/**
	 * Reloads on every resume, including return from the scanner or address screen. Page
	 * statistics start here and end in onPause.
	 */
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "订单详情");
		getData();
	};
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "订单详情");
	};

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Offline pulls send FAIL_TO_REFRESH so the pull layout still closes. Online pulls set
		// isRefresh before initData, so no progress dialog appears.
		if (NetUtils.isConnect(context)) {
			isRefresh = true;
			initData();
		}else {
			mHandler.sendEmptyMessage(FAIL_TO_REFRESH);
		}
	}
}
