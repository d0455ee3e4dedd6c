/*
 * Withdrawal screen: it shows the balance passed in the "balance" extra, reads a whole-number
 * amount, and lets the user pick a bank card from MyBankCardActivity. The fields money and bcid
 * hold the shared state. The text watcher sets money, the card result sets bcid, and confirm
 * checks both before toExtracts posts them to the Money/extracts endpoint on a worker thread. A
 * response code of 0 closes the screen, and every response's message is shown as a toast.
 */
package com.quavovik.coachcar.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.quavovik.coachcar.R;
import com.quavovik.coachcar.domain.BankCardList;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.imageFetcher.ImageFetcher;
import com.quavovik.coachcar.pullview.PullableListView;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.utils.Util;
import com.quavovik.coachcar.view.CircularImage;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PickCashActivity extends WapperActivity {
	protected static final String TAG = "PickCashActivity";
	private EditText pickprice;
	private RelativeLayout rl_choose_bank;
	/**
	 * Amount parsed from pickprice on every edit; 0 means empty or unparsable, and confirm refuses
	 * it.
	 */
	private int money = 0;
	private List<BankCardList.BankItem> bankCardData = new ArrayList<BankCardList.BankItem>();

	/**
	 * Request code for the card picker; onActivityResult accepts a card only for this code.
	 */
	private static final int STEP_TO_MYBANK_CARD = 0x19;
	private CircularImage bank_card_pic; //银行卡图标
	private TextView card_subject;  //银行名称
	private TextView card_num;     //银行卡账户
	private TextView tv_back; //标题栏返回按钮
	private TextView tv_confirm;//确定提现
	protected static final int SUCCESS_GET_BACK_CARD = 1;
	protected static final int NO_DATA = 2;
	private ImageFetcher fetcher;
	private PullableListView my_bank;
	private RelativeLayout rl_loading;
	private RelativeLayout rl_no_data;
	
	private TextView show_money;//显示可提现金额
	private RelativeLayout rl_bank;
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SUCCESS_GET_BACK_CARD:

				break;
			case NO_DATA:

				break;
			}
		};
	};
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_pick_cash);
		fetcher = new ImageFetcher(context,100);
		// Falls back to -1 when the extra is missing, which then displays as "-1.00元".
		int balance = getIntent().getIntExtra("balance", -1);
		initWidget();
		// Pattern "0.00" always gives two decimals: a balance of 1500 becomes "1500.00", so str is
		// "1500.00元" with start 0 and end 7.
		DecimalFormat formater = new DecimalFormat("0.00");
		String format = formater.format(balance);
		String str=  format + "元";
		int start = str.indexOf(format);
		int end = start + format.length();
		
		SpannableString style_total = new SpannableString(str);
		// Both spans cover only the number, not the trailing 元: size 24 in dp (the true flag) and
		// the app colour.
		style_total.setSpan(new AbsoluteSizeSpan(24, true), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		style_total.setSpan(new ForegroundColorSpan(color_app), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		show_money.setText(style_total);
		
		pickprice.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Only whole numbers count: "200" gives 200, while "12.5" or text that is too
				// large throws NumberFormatException and resets money to 0.
				if(!"".equals(s.toString()) && s.toString()!= null){
					try {
						money = Integer.parseInt(s.toString());
					} catch (NumberFormatException e) {
						money = 0;
					}
				}else{
					money = 0;
				}
			}
		});
		rl_choose_bank.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);
	}
	

	private void initWidget() {
		pickprice = (EditText) findViewById(R.id.pickprice);
		rl_choose_bank = (RelativeLayout) findViewById(R.id.rl_choose_bank);
		rl_bank = (RelativeLayout) findViewById(R.id.rl_bank);
		show_money = (TextView) findViewById(R.id.show_money);
		bank_card_pic = (CircularImage) findViewById(R.id.bank_card_pic);
		card_subject = (TextView) findViewById(R.id.card_subject);
		card_num = (TextView) findViewById(R.id.card_num);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
	}


	/**
	 * Checks run in order: a missing amount is reported before a missing card, and the request is
	 * sent only when both are set.
	 */
	public void confirm(){
		if (money == 0) {
			Toast.makeText(context, "请输入提现金额", Toast.LENGTH_SHORT).show();
			return;
		}
		if(bcid == -1){
			Toast.makeText(context, "请选择银行", Toast.LENGTH_SHORT).show();
			return;
		}
		toExtracts();
	}
	/**
	 * Runs on a worker thread because loadData does network I/O; it sends nothing without a token
	 * and stops on a null response.
	 */
	private void toExtracts() {
		new Thread(){
			public void run() {
				if(!TextUtils.isEmpty(token)){
					HashMap<String, Object> paramsData = new HashMap<String ,Object>();
					paramsData.put("bcid", bcid);
					paramsData.put("money", money);
					String data = loadData("https://api.service.example/coach.php/Money/extracts", paramsData, token);
					Log.i(TAG,data+"ppppppppppppppppp");
					if(data == null){
						return;
					}
					proceessData(data);
				}	
			};
		}.start();
	}

	/**
	 * Code 0 closes the screen; in every case the server's codeMsg is shown as a toast.
	 */
	protected void proceessData(String data) {
		ResultInfo bean = GsonUtil.jsonToBean(data, ResultInfo.class);
		if(bean.code == 0){
			finish();
			Util.toast(context, bean.codeMsg, Toast.LENGTH_SHORT);
		}else{
			Util.toast(context, bean.codeMsg, Toast.LENGTH_SHORT);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_confirm:
			confirm();
			break;
		case R.id.tv_back:
		finish();
			break;
		case R.id.rl_choose_bank:
			Intent intent = new Intent(this,MyBankCardActivity.class);
			// Tells the card list it was opened to choose a card for withdrawal.
			intent.putExtra("isPickCash", true);
			startActivityForResult(intent, STEP_TO_MYBANK_CARD);
			break;
		}
	}

	boolean isFirst = true;
	int currentPositon = 0;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data!= null){
			// A card is taken only when the picker returns result code 110 with an intent. The
			// chooser row is then swapped for a row showing the bank name, account and icon.
			if (requestCode == STEP_TO_MYBANK_CARD && resultCode == 110) {
				rl_choose_bank.setVisibility(View.GONE);
				rl_bank.setVisibility(View.VISIBLE);
				BankCardList.BankItem bankData = (BankCardList.BankItem) data.getSerializableExtra("bankitem");
				card_subject.setText(bankData.bankname);
				card_num.setText(bankData.accounts);
				bcid = bankData.bcid;//用于提现银行的id 此id是从我的银行卡列表获取的
				
				fetcher.loadImage("https://api.service.example/" + bankData.img,bank_card_pic);
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * -1 means no card chosen yet; confirm blocks withdrawal until onActivityResult sets a real
	 * id.
	 */
	private int bcid = -1;
	@Override
	protected void onResume() {
		super.onResume();
		// Starts page statistics under the label that onPause ends with.
		StatService.onPageStart(this, "取现");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this,"取现");
	}
	

}
