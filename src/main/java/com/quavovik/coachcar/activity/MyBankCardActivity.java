/*
 * Shows the user's bank cards in a swipe-to-delete list. The card list is fetched on a background
 * thread, and the result is passed to mHandler so that view changes run on the main thread.
 * initView builds the screen, adds the delete menu and, when the isPickCash extra is set, lets a
 * tapped card be returned to the caller. initData downloads the list and processData either posts
 * the parsed cards or reports that there are none. Deleting a card removes it from the list at
 * once while the server request runs in parallel, and a return from the add-card screen with
 * result 101 reloads the list.
 */
package com.quavovik.coachcar.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.baoyz.swipemenulistview.SwipeMenuListView.OnSwipeListener;
import com.quavovik.coachcar.R;
import com.quavovik.coachcar.adapter.BankAdapter;
import com.quavovik.coachcar.domain.BankCardList;
import com.quavovik.coachcar.domain.BankCardList.BankItem;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBankCardActivity extends WapperActivity {
	/**
	 * Starts as an empty list in initView and is replaced by the handler with the parsed cards;
	 * the delete listener indexes into it, so it must stay the same list the adapter shows.
	 */
	private List<BankItem> bankData;
	private SwipeMenuListView bankcard_list;
	private RelativeLayout rl_loading;
	private BankAdapter bankAdapter;
	protected static final int SUCCESS_GET_BACK_CARD = 0;
	protected static final int REMOVE_BANK_CARD_DONE = 1;
	private static final int NO_CARD_INFO = 2;
	protected static final String TAG = "MyBankCardActivity";
	/**
	 * Created during field initialisation with no Looper argument, so it runs on the thread that
	 * builds the activity; the worker threads only post messages here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS_GET_BACK_CARD:
				bankData.clear();
				// The new adapter wraps this same list object, so later removals from bankData
				// show up after notifyDataSetChanged.
				bankData = (List<BankItem>) msg.obj;
				bankAdapter = new BankAdapter(context, bankData);
				rl_loading.setVisibility(View.GONE);
				bankcard_list.setAdapter(bankAdapter);
				bankAdapter.notifyDataSetChanged();
				break;
			case REMOVE_BANK_CARD_DONE:
				bankAdapter.notifyDataSetChanged();
				break;
			case NO_CARD_INFO:
				Toast.makeText(getApplicationContext(), "没有银行卡信息", Toast.LENGTH_SHORT).show();
				rl_loading.setVisibility(View.GONE);
				break;
			}
		}
	};
	private boolean isPickCash = false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_add_bank:
			// Request code 0 is the value that onActivityResult checks before reloading.
			startActivityForResult(new Intent(context, AddBankCardActivity.class), 0);
			break;
		}
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_my_bankcard);

		// 判断是否是从提现进入的
		isPickCash = getIntent().getBooleanExtra("isPickCash", false);
		// 初始化
		bankData = new ArrayList<BankItem>();
		// 组件
		bankcard_list = (SwipeMenuListView) findViewById(R.id.bankcard_list);
		rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
		// 获取顶部2个title
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		TextView tv_add = (TextView) findViewById(R.id.tv_add_bank);
		tv_back.setOnClickListener(this);
		tv_add.setOnClickListener(this);

		// create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem delItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				delItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// set item width
				delItem.setWidth(dp2px(getResources().getDimensionPixelOffset(R.dimen.bt_delete)));
				// set a icon
				delItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(delItem);
			}
		};
		// set creator
		bankcard_list.setMenuCreator(creator);
		bankcard_list.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					// delete
					int bcid = bankData.get(position).bcid;
					removeBankCard(bcid);
					// The entry is dropped locally without waiting for the server reply;
					// REMOVE_BANK_CARD_DONE then refreshes the adapter on the main thread.
					bankData.remove(position);
					mHandler.sendEmptyMessage(REMOVE_BANK_CARD_DONE);
					break;
				}
				// false : close the menu; true : not close the menu
				return false;
			}
		});

		if (isPickCash) {
			// 设置点击事件
			bankcard_list.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					BankItem bi = (BankItem) parent.getItemAtPosition(position);
					Intent intent = new Intent();
					intent.putExtra("bankitem", bi);
					// The caller receives the chosen card under the "bankitem" extra with result
					// code 110; putExtra compiles only because BankItem is Serializable or
					// Parcelable.
					setResult(110, intent);
					finish();
				}
			});
		}
		// set SwipeListener
		bankcard_list.setOnSwipeListener(new OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
			}

			@Override
			public void onSwipeEnd(int position) {
			}
		});

		initData();
	}

	/**
	 * Does nothing when no token is held, and stops silently on a null response; otherwise it
	 * shows the server's codeMsg, prefixed with a delete label when code is 0.
	 */
	protected void removeBankCard(int bcid) {
		new Thread() {
			public void run() {
				if (!TextUtils.isEmpty(token)) {
					HashMap<String, Object> params = new HashMap<>();
					params.put("bcid", bcid);
					String remove_back = loadData("https://api.coachapp.example/coach.php/Bankcard/remove", params, token);
					if (remove_back == null) {
						return;
					}
					ResultInfo bean = GsonUtil.jsonToBean(remove_back, ResultInfo.class);
					if (bean.code == 0) {
						Util.toast(context, "删除" + bean.codeMsg, Toast.LENGTH_SHORT);
					} else {
						Util.toast(context, bean.codeMsg, Toast.LENGTH_SHORT);
					}
				}
			};
		}.start();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// loadData returns the body synchronously, so the call runs off the main thread; a
		// non-zero code shows the server message, and a null body posts nothing.
		new Thread() {
			public void run() {
				if (!TextUtils.isEmpty(token)) {
					String data = loadData("https://api.coachapp.example/coach.php/Bankcard/lists", null, token);
					if (data != null) {
						ResultInfo bean = GsonUtil.jsonToBean(data, ResultInfo.class);
						if (bean.code == 0) {
							processData(data);
						} else {
							Util.toast(getApplicationContext(), bean.codeMsg, Toast.LENGTH_SHORT);
						}
					}
				}
			}
		}.start();
	}

	protected void processData(String data) {
		try {
			// 先判断是否有银行卡信息
			JSONObject jsOb = new JSONObject(data);
			JSONArray optJSONArray = jsOb.optJSONArray("data");
			// Checks the raw JSON before full parsing: a null "data" or a null first element means
			// there are no cards. For {"code":0,"data":[]} the array is empty, isNull(0) is true,
			// and NO_CARD_INFO is posted.
			if (jsOb.isNull("data") || optJSONArray.isNull(0)) {
				mHandler.sendEmptyMessage(NO_CARD_INFO);
			} else {
				BankCardList bean = GsonUtil.jsonToBean(data, BankCardList.class);
				if (bean.code == 0) {
					List<BankItem> bankCardData = bean.data;
					// obtain takes a pooled Message that already targets mHandler, and
					// sendToTarget queues it for the main thread.
					Message msg = Message.obtain(mHandler, SUCCESS_GET_BACK_CARD, bankCardData);
					msg.sendToTarget();
				} else {
					Util.toast(context, bean.codeMsg, Toast.LENGTH_SHORT);
				}
			}
		} catch (JSONException e) {
			// A parse failure is only logged, and no message reaches the handler.
			e.printStackTrace();
		}
	}

	/**
	 * dp 转 px
	 */
	protected int dp2px(int dp) {
		// Scales by screen density; on a device with density 2.0, 10 becomes 20 pixels.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 接收自银行卡绑定界面，加载后返回的，resultCode=101
		if (requestCode == 0 && resultCode == 101) {
			// 重新加载数据
			initData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mtj 代码
		StatService.onPageStart(this, "我的银行卡");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "我的银行卡");
	}
}
