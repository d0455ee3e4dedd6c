/*
 * Collects a coupon's face value, count and expiry date from a form and sends them to the server
 * on a worker thread. Two text watchers parse the typed digits into the money and num fields, and
 * the date picker writes the chosen date into tv_validity. The confirm button runs doneSubimt,
 * which checks the values in a fixed order before calling addCoupon. addCoupon copies the values
 * into paramsData and posts them with the inherited token. processData then reads the reply.
 */
package com.quavovik.coachcar.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavovik.coachcar.R;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.utils.DateFormatUtil;
import com.quavovik.coachcar.utils.DateTimePickDialogUtil;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.utils.Util;

import java.util.HashMap;

// 添加优惠券
public class AddCouponActivity extends WapperActivity {

	private EditText et_money;
	private EditText et_num;
	private TextView tv_back;
	private TextView tv_confirm;
	private TextView tv_validity;

	private RelativeLayout rl_validity;
	// 优惠券面值
	private int money = 0;
	// 优惠券有效期
	private int validity = 0;
	// 优惠券数量
	private int num = 0;

	private RelativeLayout rl_money;
	protected static final String TAG = "AddCouponActivity";

	private HashMap<String, Object> paramsData;
	/**
	 * Built once, when the activity is constructed, from the current time in seconds. The date
	 * picker uses it as its starting value, so it does not move forward while the screen stays
	 * open.
	 */
	String initCurrentTime = DateFormatUtil
			.formatYearMonthDay(System.currentTimeMillis() / 1000);

	/**
	 * rl_money is registered as a click source in initView but has no case here, so its clicks
	 * fall through to default.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_confirm:
			doneSubimt();
			break;
		case R.id.rl_validity:
			// 选择日期
			DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
					this, initCurrentTime);
			dateTimePicKDialog.dateTimePicKDialog(tv_validity);
			break;
		default:
			break;
		}

	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_add_coupon);
		paramsData = new HashMap<String, Object>();
		initWidget();
		rl_validity.setOnClickListener(this);
		rl_money.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);
		// 填写面值
		et_money.addTextChangedListener(new TextWatcher() {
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
				// Only non-empty text is parsed. Integer.parseInt throws NumberFormatException on
				// text that is not a whole number within int range, for example "3000000000".
				if (!"".equals(s.toString()) && s.toString() != null) {
					money = Integer.parseInt(s.toString());

				}
			}

		});
		// 填写数量
		et_num.addTextChangedListener(new TextWatcher() {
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
				if (!"".equals(s.toString()) && s.toString() != null) {
					num = Integer.parseInt(s.toString());

				}
			}

		});
	}

	private void initWidget() {
		et_money = (EditText) findViewById(R.id.money);
		tv_validity = (TextView) findViewById(R.id.validity);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		rl_validity = (RelativeLayout) findViewById(R.id.rl_validity);
		rl_money = (RelativeLayout) findViewById(R.id.rl_money);
		et_num = (EditText) findViewById(R.id.num);
	}

	/**
	 * Checks run in this order: face value, then whether a date was picked, then the two-hour
	 * margin, then the count. The first check that fails shows its toast and nothing is sent.
	 */
	private void doneSubimt() {
		String validity_str = tv_validity.getText().toString();
		if (money == 0) {
			Toast.makeText(context, "请输入面额", Toast.LENGTH_SHORT).show();
		} else if ("请选择有效期".equals(validity_str)) {
			Toast.makeText(context, "请选择有效期", Toast.LENGTH_SHORT).show();
		} else if (!"请选择有效期".equals(validity_str)) {

			// The parsed value is treated as epoch seconds, which is why it is multiplied by 1000.
			// The 1000L literal makes the multiplication long, so it cannot overflow int.
			int parseDateToInt = DateFormatUtil.parseDateToInt(validity_str);
			long validity = (parseDateToInt * 1000L)
					- System.currentTimeMillis();

			// 120 * 60 * 1000 = 7,200,000 ms, which is two hours. A date three hours away gives
			// 10,800,000 and passes; a date in the past gives a negative value and fails.
			if (validity < 120 * 60 * 1000) {
				Toast.makeText(context, "有效期至少2小时", Toast.LENGTH_SHORT).show();
			} else if (num == 0) {
				Toast.makeText(context, "请输入优惠券的数量", Toast.LENGTH_SHORT).show();
			} else {
				addCoupon();
			}
		} 

	}

	// 进行网络请求
	private void addCoupon() {
		String nvalidity = tv_validity.getText().toString();
		paramsData.put("money", money);
		// The date label is parsed again here, and the field keeps seconds. The local of the same
		// name in doneSubimt held milliseconds until expiry instead.
		validity = DateFormatUtil.parseDateToInt(nvalidity);
		paramsData.put("validity", validity);
		paramsData.put("num", num);
		Log.i(TAG, money + "----" + num);
		// The request and the handling of its reply both run on this new thread, not on the UI
		// thread.
		new Thread() {
			@Override
			public void run() {
				// Without a token nothing is sent, and the user sees no message.
				if (!TextUtils.isEmpty(token)) {
					String data = AddCouponActivity
							.this
							.loadData(
									"https://api.coach.example/coach.php/Systemcoupon/add",
									paramsData, token);
					Log.i(TAG, data + "2");

					if (!TextUtils.isEmpty(data)) {
						processData(data);
					}
				}
			}
		}.start();
	}

	/**
	 * Runs on the worker thread. Util.toast shows the toast on the main thread.
	 */
	protected void processData(String data) {
		// A code of 0 counts as success and closes the screen. Any other code gives the same
		// network hint toast.
		ResultInfo bean = GsonUtil.jsonToBean(data, ResultInfo.class);
		if (bean.code == 0) {
			Util.toast(context, "添加成功", Toast.LENGTH_SHORT);
			this.finish();
		} else {
			Util.toast(context, "检查网络设置...", Toast.LENGTH_SHORT);
		}
	}

}
