/*
 * Shows the coach's balance screen. Every onResume starts a thread that posts the stored token to
 * the balance endpoint. A reply with code 0 is parsed, and its "data" object is passed to mHandler
 * on the main thread. The handler keeps that object in a field and fills in the balance, pending
 * withdrawals, income and count. The same field later decides whether the withdraw tap goes on to
 * PickCashActivity. token, context, color_app and loadData are used here but declared in
 * WapperActivity.
 */
package com.quavovik.coachcar.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.quavovik.coachcar.R;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.utils.Util;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBalanceActivity extends WapperActivity {
	protected static final String TAG = "MyBalanceActivity";
	private static final int GET_BALANCE_DATA_SUCCESS = 0;
	private RelativeLayout rl1;
	private RelativeLayout rl2;
	/**
	 * Bound to the main looper because the activity is built on the main thread, so the worker
	 * thread's result can safely update the text views here.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_BALANCE_DATA_SUCCESS:
				// Stored in the field so that onClick and donePick can read the latest balance
				// after the handler returns.
				object = (JSONObject) msg.obj;
				double total = object.optDouble("balance");
				DecimalFormat formater = new DecimalFormat("0.00");
				String format = formater.format(total);
				String text = format + "元";
				// text always starts with format, so start is 0: for balance 12.5, text is
				// "12.50元", start 0 and end 5. The size and colour spans cover only the number,
				// not the trailing unit.
				int start = text.indexOf(format);
				int end = start + format.length();
				SpannableString style_total = new SpannableString(text);
				// 字体设置成24号字
				style_total.setSpan(new AbsoluteSizeSpan(24, true), start, end,
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

				style_total.setSpan(new ForegroundColorSpan(color_app), start,
						end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				balance.setText(style_total);

				int optInt = object.optInt("has_extract");
				// A count of 0 hides the label; for example, 3 shows it as "3个等待付款".
				if (optInt == 0) {
					has_extract.setVisibility(View.GONE);
				} else {
					has_extract.setVisibility(View.VISIBLE);
					has_extract.setText(optInt + "个等待付款");
				}
				// optInt truncates, so an income of 99.9 is shown as 99, unlike the two-decimal
				// balance above.
				income.setText(object.optInt("income") + "元");
				num.setText(object.optInt("num") + "次");
				break;
			}
		}
	};
	private TextView balance;
	private TextView income;
	private TextView num;
	private TextView has_extract;
	private JSONObject object;

	@Override
	public void initView() {
		setContentView(R.layout.activity_my_balance);
		rl1 = (RelativeLayout) findViewById(R.id.rl1);
		rl2 = (RelativeLayout) findViewById(R.id.rl2);
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		TextView tv_pick = (TextView) findViewById(R.id.tv_pick);
		balance = (TextView) findViewById(R.id.balance);
		income = (TextView) findViewById(R.id.income);
		num = (TextView) findViewById(R.id.num);
		has_extract = (TextView) findViewById(R.id.has_extract);
		rl1.setOnClickListener(this);
		rl2.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		tv_pick.setOnClickListener(this);
	}

	/**
	 * Called from onResume, so the balance is fetched again each time the screen returns to the
	 * foreground, for example after a withdrawal screen closes.
	 */
	private void initData() {
		final String pathUrl_balance = "https://api.coach-platform.example/coach.php/Coach/balance";
		new Thread(new Runnable() {
			@Override
			public void run() {

				if (!TextUtils.isEmpty(token)) {
					String data_balance = loadData(pathUrl_balance, null, token);
					// A null reply ends the thread silently, leaving the previous values and
					// object on screen.
					if (data_balance == null) {
						return;
					}
					ResultInfo resultInfo_this = GsonUtil.jsonToBean(
							data_balance, ResultInfo.class);
					if (resultInfo_this.code == 0) {
						processData(data_balance);
					} else {
						Util.toast(getApplicationContext(),
								resultInfo_this.codeMsg, Toast.LENGTH_SHORT);
					}
				} else {
					// Without a stored token, no request is made and only the login prompt is
					// shown.
					Util.toast(context, "请登录", Toast.LENGTH_SHORT);
				}
			}
		}).start();
	}

	/**
	 * Runs on the worker thread; the local object shadows the field, which is only set later in
	 * the handler.
	 */
	protected void processData(String data) {
		try {
			JSONObject object = new JSONObject(data).optJSONObject("data");
			Message msg = Message.obtain(mHandler, GET_BALANCE_DATA_SUCCESS,
					object);
			msg.sendToTarget();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void donePick() {
		Intent intent = new Intent(context, PickCashActivity.class);
		// The extra is an int, so a fractional balance is truncated: 12.75 is passed as 12.
		int balance = object.optInt("balance");
		intent.putExtra("balance", balance);
		startActivity(intent);
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl1:
			startActivity(new Intent(context, PickRecordActivity.class));
			break;
		case R.id.rl2:
			startActivity(new Intent(context, MyBankCardActivity.class));
			break;
		case R.id.tv_back:// 回退监听
			finish();
			break;
		case R.id.tv_pick:
			// The withdraw tap is blocked before any data has arrived, when the balance key is
			// absent or null, and when the balance truncates to 0, which includes amounts below 1
			// such as 0.8.
			if (object == null || object.isNull("balance") || object.optInt("balance") == 0) {
				Toast.makeText(MyBalanceActivity.this, "余额不足", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			donePick();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
		// The page start here pairs with the page end in onPause, so StatService times each visit
		// to this screen.
		StatService.onPageStart(this, "我的余额");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "我的余额");
	}

}
