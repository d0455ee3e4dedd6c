/*
 * Builds a new driving service from a form whose fields are mostly filled by child screens started
 * for a result. The request codes are category 50, subject 100, address 200, time 300 and weekdays
 * 400. onActivityResult stores each answer in a field and updates the label. Weekday answers are
 * also written into paramsData and into the radio buttons' selected state. doneAdd checks
 * everything in a fixed order, finishes paramsData and posts it on a worker thread. mHandler
 * brings success or failure back to the main thread, where the progress dialog is dismissed.
 */
package com.quavovik.coachcar.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.quavovik.coachcar.R;
import com.quavovik.coachcar.domain.Address;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.spinnerwheel.ActivitySubscribeTime;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.utils.Util;
import com.quavovik.coachcar.view.CustomProgress;

import java.util.HashMap;

// 添加服务
public class AddServiceActivity extends WapperActivity {
	private TextView add_category;
	private TextView tv_subject;
	private EditText add_price;
	private TextView add_time;
	private EditText service_des;
	private RadioButton rb1;
	private RadioButton rb2;
	private RadioButton rb3;
	private RadioButton rb4;
	private RadioButton rb5;
	private RadioButton rb6;
	private RadioButton rb7;
	private RelativeLayout rl_categoty;
	private RelativeLayout rl_1;
	private RelativeLayout rl_2;
	private RelativeLayout rl_4;
	private RelativeLayout rl_5;
	private TextView tv_back;
	private TextView tv_confirm;
	private HashMap<String, Object> paramsData;
	protected static final String TAG = "AddServiceActivity";
	/**
	 * Message codes for mHandler. GET_SERVICE_PAGER reports success and FAIL reports failure.
	 */
	protected static final int GET_SERVICE_PAGER = 0;
	protected static final int FAIL = 1;
	// 练车地址
	private TextView add_address;
	/**
	 * Runs on the main thread and carries results from the worker thread in doneAdd.
	 * GET_SERVICE_PAGER means the add succeeded and FAIL means no token or no readable reply.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_SERVICE_PAGER:
				CustomProgress.DisMiss();
				Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(AddServiceActivity.this,
						MainActivity3.class);
				intent.putExtra("isAddService", true);
				startActivity(intent);
				finish();
				break;
			case FAIL:
				CustomProgress.DisMiss();
				Toast.makeText(context, "添加失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Stays 0 until the subject screen returns. doneAdd rejects 0. The label is only updated for 2
	 * and 3.
	 */
	private int type = 0;
	// 课程科目
	private int course_subject = -1;
	/**
	 * Kept as text while the user types and converted with Float.parseFloat only after validation.
	 */
	private String price = "";
	private String service_explain = "";
	/**
	 * Address id. It stays -1 until an address result arrives.
	 */
	private int said = -1;
	private int category = 0;

	/**
	 * 设置选项的值，据此判断，设置各选项的颜色
	 */
	int monSelected = 0;
	int tueSelected = 0;
	int wedSelected = 0;
	int thuSelected = 0;
	int friSelected = 0;
	int satSelected = 0;
	int sunSelected = 0;

	@Override
	public void initView() {
		setContentView(R.layout.activity_add_service);
		paramsData = new HashMap<String, Object>();
		initWidget();
		// Each watcher copies non-empty text into its field. Once something has been typed,
		// clearing the box leaves the field holding the last non-empty text.
		add_price.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!"".equals(s.toString()) && s != null) {
					price = s.toString();
				}
			}
		});

		service_des.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!"".equals(s.toString()) && s != null) {
					service_explain = s.toString();
				}
			}
		});
	}

	private void initWidget() {
		add_category = (TextView) findViewById(R.id.tv_category);
		tv_subject = (TextView) findViewById(R.id.add_subject);
		add_price = (EditText) findViewById(R.id.add_price);
		add_time = (TextView) findViewById(R.id.add_time);
		add_address = (TextView) findViewById(R.id.addservice_address);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		rb1 = (RadioButton) findViewById(R.id.one);
		rb2 = (RadioButton) findViewById(R.id.two);
		rb3 = (RadioButton) findViewById(R.id.three);
		rb4 = (RadioButton) findViewById(R.id.four);
		rb5 = (RadioButton) findViewById(R.id.five);
		rb6 = (RadioButton) findViewById(R.id.six);
		rb7 = (RadioButton) findViewById(R.id.seven);
		service_des = (EditText) findViewById(R.id.service_description);
		rl_categoty = (RelativeLayout) findViewById(R.id.add_category);
		rl_1 = (RelativeLayout) findViewById(R.id.add_rl1);
		rl_2 = (RelativeLayout) findViewById(R.id.add_rl2);
		rl_4 = (RelativeLayout) findViewById(R.id.add_rl4);
		rl_5 = (RelativeLayout) findViewById(R.id.add_rl5);

		rl_categoty.setOnClickListener(this);
		rl_1.setOnClickListener(this);
		rl_2.setOnClickListener(this);
		rl_4.setOnClickListener(this);
		rl_5.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);
	}

	/**
	 * 完成添加服务
	 */
	private void doneAdd() {
		// The first failing check shows a toast and ends the method. Only when every check passes
		// does the progress dialog open and the request start.
		if (type == 0) {
			Toast.makeText(context, "请选择科目", Toast.LENGTH_SHORT).show();
		} else if (course_subject == -1) {
			Toast.makeText(context, "请选择课程", Toast.LENGTH_SHORT).show();
		} else if (said == -1) {
			Toast.makeText(context, "请选择练习地址", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(price.trim())) {
			Toast.makeText(context, "请输入费用", Toast.LENGTH_SHORT).show();
		} else if (price.contains("请输入")) {
			Toast.makeText(context, "请输入费用", Toast.LENGTH_SHORT).show();
		} else if (Util.countStr(price, ".") > 1 || ".".equals(price.trim())) {
			Toast.makeText(context, "费用格式错误", Toast.LENGTH_SHORT).show();
		} else if (!rb1.isSelected() && !rb2.isSelected() && !rb3.isSelected()
				&& !rb4.isSelected() && !rb5.isSelected() && !rb6.isSelected()
				&& !rb7.isSelected()) {
			Toast.makeText(context, "服务周期至少选择一天", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(service_explain.trim())) {
			Toast.makeText(context, "请简单说明服务", Toast.LENGTH_SHORT).show();
		} else if (add_time.getText().toString().contains("请选择")) {
			Toast.makeText(context, "请选择服务时间", Toast.LENGTH_SHORT).show();
		} else {
			// The dialog opened here is dismissed by mHandler on success or FAIL, or directly on
			// the worker thread when the server returns a nonzero code.
			CustomProgress.getInstance(AddServiceActivity.this);
			CustomProgress.show2(AddServiceActivity.this, "添加中...", true, null);

			paramsData.put("said", said);
			paramsData.put("type", type);
			float money = Float.parseFloat(price);
			paramsData.put("price", money);
			paramsData.put("explain", service_explain);
			paramsData.put("course", course_subject);
			// Expects "HH:MM-HH:MM". For example, "08:30-10:00" gives start 8, end 10 and minute
			// 30, and the end's minutes are not sent. Text without "-" or ":" throws
			// ArrayIndexOutOfBoundsException.
			String[] split = add_time.getText().toString().split("-");
			String tstart = split[0];
			String tend = split[1];
			String[] split2 = tstart.split(":");
			String[] split3 = tend.split(":");
			int start = Integer.parseInt(split2[0]);
			int end = Integer.parseInt(split3[0]);
			int minute = Integer.parseInt(split2[1]);
			// paramsData lives for the whole activity, so weekday keys stored earlier by
			// onActivityResult are sent together with these.
			paramsData.put("start", start);
			paramsData.put("end", end);
			paramsData.put("minute", minute);
			new Thread() {
				@Override
				public void run() {
					if (!TextUtils.isEmpty(token)) {
						String loadData = loadData(
								"https://api.coach.example/coach.php/Service/add",
								paramsData, token);
						Log.i(TAG, loadData + "aaaaaaaaaaaaaaaaaa");
						ResultInfo bean = GsonUtil.jsonToBean(loadData,
								ResultInfo.class);
						// A reply that cannot be turned into a ResultInfo is reported as FAIL.
						if (bean == null) {
							mHandler.sendEmptyMessage(FAIL);
						} else if (bean.code == 0) {
							mHandler.sendEmptyMessage(GET_SERVICE_PAGER);
						} else {
							// A nonzero code shows the server's own codeMsg instead of the generic
							// failure toast, and no message is sent to mHandler.
							CustomProgress.DisMiss();
							Util.toast(getApplicationContext(),
									bean.codeMsg, Toast.LENGTH_SHORT);
						}
					} else {
						mHandler.sendEmptyMessage(FAIL);
					}
				}
			}.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are told apart by the pair of request code and result code. A result without an
		// Intent is ignored.
		if (data != null) {
			if (requestCode == 100 && resultCode == 200) {
				type = data.getIntExtra("subject_choice", -1);
				if (2 == type) {
					tv_subject.setText("科目二");
				} else if (3 == type) {
					tv_subject.setText("科目三");
				}
			} else if (requestCode == 200 && resultCode == 10) {
				Address.AddressDetail result = (Address.AddressDetail) data
						.getSerializableExtra("address");
				said = result.said;
				add_address.setText(result.address);
			} else if (requestCode == 200 && resultCode == 12) {
				int intExtra = data.getIntExtra("addresssaid", -1);
				said = intExtra;
				String stringExtra = data.getStringExtra("addressInfo");
				add_address.setText(stringExtra);
			} else if (requestCode == 300 && resultCode == 1) {
				String time = data.getStringExtra("duration");
				add_time.setText(time);
			} else if (requestCode == 50 && resultCode == 110) {
				// Category 1 maps to course 1 (C1, manual) and category 2 to course 2 (C2,
				// automatic). Any other value leaves course_subject unchanged.
				category = data.getIntExtra("category_choice", -1);
				if (1 == category) {
					course_subject = 1;
					add_category.setText("C1/手动档");
				} else if (2 == category) {
					course_subject = 2;
					add_category.setText("C2/自动档");
				}
			} else if (requestCode == 400 && resultCode == 120) {
				int one = data.getIntExtra("one", 0);
				int two = data.getIntExtra("two", 0);
				int three = data.getIntExtra("three", 0);
				int four = data.getIntExtra("four", 0);
				int five = data.getIntExtra("five", 0);
				int six = data.getIntExtra("six", 0);
				int seven = data.getIntExtra("seven", 0);
				switch (one) {
				case 0:
					paramsData.put("mon", 0);
					monSelected = 0;
					rb1.setTextColor(color_gray);
					rb1.setSelected(false);
					break;
				case 1:
					paramsData.put("mon", 1);
					rb1.setTextColor(color_white);
					monSelected = 1;
					rb1.setSelected(true);
					break;

				default:
					break;
				}
				switch (two) {
				case 0:
					tueSelected = 0;
					paramsData.put("tue", 0);
					rb2.setTextColor(color_gray);
					rb2.setSelected(false);
					break;
				case 1:
					paramsData.put("tue", 1);
					rb2.setSelected(true);
					tueSelected = 1;
					rb2.setTextColor(color_white);
					break;
				default:
					break;
				}
				switch (three) {
				case 0:
					wedSelected = 0;
					paramsData.put("wed", 0);
					rb3.setTextColor(color_gray);
					rb3.setSelected(false);
					break;
				case 1:
					wedSelected = 1;
					paramsData.put("wed", 1);
					rb3.setTextColor(color_white);
					rb3.setSelected(true);
					break;

				default:
					break;
				}
				switch (four) {
				case 0:
					thuSelected = 0;
					paramsData.put("thu", 0);
					rb4.setTextColor(color_gray);
					rb4.setSelected(false);

					break;
				case 1:
					thuSelected = 1;
					paramsData.put("thu", 1);
					rb4.setSelected(true);
					rb4.setTextColor(color_white);
					break;
				default:
					break;
				}
				switch (five) {
				case 0:
					friSelected = 0;
					paramsData.put("fri", 0);
					rb5.setTextColor(color_gray);
					rb5.setSelected(false);

					break;
				case 1:
					friSelected = 1;
					paramsData.put("fri", 1);
					rb5.setTextColor(color_white);
					rb5.setSelected(true);
					break;
				default:
					break;
				}
				switch (six) {
				case 0:
					satSelected = 0;
					paramsData.put("sat", 0);
					rb6.setTextColor(color_gray);
					rb6.setSelected(false);

					break;
				case 1:
					satSelected = 1;
					paramsData.put("sat", 1);
					rb6.setTextColor(color_white);
					rb6.setSelected(true);
					break;

				default:
					break;
				}
				switch (seven) {
				case 0:
					sunSelected = 0;
					paramsData.put("sun", 0);
					rb7.setTextColor(color_gray);
					rb7.setSelected(false);
					break;
				case 1:
					sunSelected = 1;
					paramsData.put("sun", 1);
					rb7.setTextColor(color_white);
					rb7.setSelected(true);
					break;

				default:
					break;
				}
			}
		}
		// Forwarded to the superclass after handling, whatever the codes were.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_confirm:
			doneAdd();
			break;
		case R.id.add_category:
			startActivityForResult(new Intent(context, CategoryActivity.class),
					50);
			break;
		case R.id.add_rl1:
			startActivityForResult(
					new Intent(context, SubjectActivity.class), 100);
			break;
		case R.id.add_rl2:
			startActivityForResult(new Intent(context,
					MyServiceAddressActivity.class), 200);
			break;
		case R.id.add_rl4:
			Intent intent = new Intent(this, ActivitySubscribeTime.class);
			startActivityForResult(intent, 300);

			break;
		// The current selections are passed to the day picker under the keys o1 to s7, so it opens
		// with the days already chosen.
		case R.id.add_rl5:
			Intent intent2 = new Intent(context,
					ServiceRoundDayActivity.class);
			intent2.putExtra("o1", monSelected);
			intent2.putExtra("t2", tueSelected);
			intent2.putExtra("t3", wedSelected);
			intent2.putExtra("f4", thuSelected);
			intent2.putExtra("f5", friSelected);
			intent2.putExtra("s6", satSelected);
			intent2.putExtra("s7", sunSelected);
			startActivityForResult(intent2, 400);

			break;
		// Shows the service time tip layout in a dialog. Its "know" view closes the dialog.
		case R.id.cb8:
			final android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
					this);
			View view = AddServiceActivity.this.getLayoutInflater().inflate(
					R.layout.service_time_tip, null);
			TextView know = (TextView) view.findViewById(R.id.know);
			final android.app.AlertDialog dialog = builder.create();
			dialog.setView(view, 0, 0, 0, 0);
			dialog.show();
			know.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			break;
		default:
			break;
		}

	}

	/**
	 * StatService page tracking. Each onPageStart is paired with an onPageEnd in onPause under the
	 * same page name, so time on this screen is measured between them.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "添加服务");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "添加服务");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
