/*
 * The form keeps the chosen bank id in bid. On submit it checks the bank before the card number,
 * then addCard runs the request on a worker thread and posts the parsed ResultInfo to the handler.
 * The handler closes the progress dialog on the main thread. A code of 0 ends the screen with
 * result 101, and any other code leaves the form open and shows the server's codeMsg.
 */
package com.quavovik.coachcar.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavovik.coachcar.R;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.view.CustomProgress;

import java.util.HashMap;

/**
 * Adds a bank card: the bank is picked in BankListActivity (result 100), the number typed in;
 * posts Bankcard/add and answers result 101 on success.
 */
public class AddBankCardActivity extends WapperActivity {
	private static final int ADD_DONE = 0;
	/**
	 * -1 means no bank has been chosen yet. onActivityResult replaces it with the picked id, or
	 * sets -1 again if the returned data lacks bankid.
	 */
	private int bid = -1;
	private TextView tv_bank;
	private EditText et_card;
	/**
	 * Created with the activity, so handleMessage runs on the main thread although the request ran
	 * on a worker thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ADD_DONE) {
				CustomProgress.DisMiss();
				ResultInfo bean = (ResultInfo) msg.obj;
				if (bean.code == 0) {
					setResult(101);
					finish();
				} else {
					Toast.makeText(context, bean.codeMsg, Toast.LENGTH_SHORT).show();
				}
			}
		};
	};

	@Override
	public void initView() {
		setContentView(R.layout.activity_add_bank_card);
		tv_bank = (TextView) findViewById(R.id.tv_bank);
		et_card = (EditText) findViewById(R.id.et_card);
		tv_bank.setOnClickListener(this);
		findViewById(R.id.tv_back).setOnClickListener(this);
		findViewById(R.id.tv_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_bank:
			// onActivityResult ignores request code 0 and accepts only result code 100 that comes
			// with data.
			startActivityForResult(new Intent(context, BankListActivity.class), 0);
			break;
		case R.id.tv_submit:
			// Trimming means a number made only of spaces counts as empty.
			String accounts = et_card.getText().toString().trim();
			if (bid == -1) {
				Toast.makeText(context, "请选择银行", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(accounts)) {
				Toast.makeText(context, "请输入卡号", Toast.LENGTH_SHORT).show();
			} else {
				addCard(accounts);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 100 && data != null) {
			bid = data.getIntExtra("bankid", -1);
			tv_bank.setText(data.getStringExtra("bankname"));
		}
	}

	private void addCard(final String accounts) {
		CustomProgress.getInstance(this);
		CustomProgress.show2(this, "添加中...", true, null);
		new Thread() {
			public void run() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("bid", bid);
				params.put("accounts", accounts);
				// loadData itself answers 10018 (login expired) and -1
				String back = loadData("https://api.coachapp.example/coach.php/Bankcard/add", params, token);
				// Only a non-null reply is parsed and handed to the main thread.
				if (back != null) {
					Message.obtain(handler, ADD_DONE, GsonUtil.jsonToBean(back, ResultInfo.class)).sendToTarget();
				}
			};
		}.start();
	}
}
