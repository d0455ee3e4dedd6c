/*
 * The slot arrives as separate year, month, day and hour extras, and these are what the request
 * sends. A "date" int and a "time" string only fill the two labels. Submit refuses blank content;
 * otherwise a worker thread posts the five fields with the token. The handler then closes the
 * progress dialog and either finishes after a success toast or shows codeMsg.
 */
package com.quavovik.coachcar.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavovik.coachcar.R;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.utils.DateFormatUtil;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.view.CustomProgress;

import java.util.HashMap;

/** Adds a calendar note on a free hour (the slot comes in the extras) through Order/calendar_add. */
public class AddCalenderActivity extends WapperActivity {
	private static final int ADD_DONE = 0;
	/**
	 * Each of these defaults to 0 when the launching intent lacks it, and none is checked before
	 * being sent.
	 */
	private int year, month, day, hour;
	private EditText et_content;
	/**
	 * Created with the activity, so handleMessage runs on the main thread and can show toasts and
	 * finish.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ADD_DONE) {
				CustomProgress.DisMiss();
				ResultInfo bean = (ResultInfo) msg.obj;
				if (bean.code == 0) {
					Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(context, bean.codeMsg, Toast.LENGTH_SHORT).show();
				}
			}
		};
	};

	@Override
	public void initView() {
		setContentView(R.layout.activity_add_calender);
		year = getIntent().getIntExtra("year", 0);
		month = getIntent().getIntExtra("month", 0);
		day = getIntent().getIntExtra("day", 0);
		hour = getIntent().getIntExtra("hour", 0);
		TextView tv_date = (TextView) findViewById(R.id.tv_date);
		TextView tv_time = (TextView) findViewById(R.id.tv_time);
		// The "date" extra is separate from year, month and day; it is only formatted for display
		// and is never sent.
		tv_date.setText(DateFormatUtil.formatYearMD(getIntent().getIntExtra("date", 0)));
		tv_time.setText(getIntent().getStringExtra("time"));
		et_content = (EditText) findViewById(R.id.et_content);
		findViewById(R.id.tv_back).setOnClickListener(this);
		findViewById(R.id.tv_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_submit:
			String content = et_content.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(context, "请输入日程内容", Toast.LENGTH_SHORT).show();
				// Returning here skips the request and leaves the form open for editing.
				return;
			}
			addCalender(content);
			break;
		}
	}

	private void addCalender(final String content) {
		CustomProgress.getInstance(this);
		CustomProgress.show2(this, "添加中...", true, null);
		new Thread() {
			public void run() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("year", year);
				params.put("month", month);
				params.put("day", day);
				params.put("hour", hour);
				params.put("content", content);
				// loadData itself answers 10018 (login expired) and -1
				String back = loadData("https://api.coachapp.example/coach.php/Order/calendar_add", params, token);
				if (back != null) {
					Message.obtain(handler, ADD_DONE, GsonUtil.jsonToBean(back, ResultInfo.class)).sendToTarget();
				} else {
					CustomProgress.DisMiss();
				}
			};
		}.start();
	}
}
