/*
 * Hosts three tabs without a ViewPager. Checking a radio button sets `index`, changes the corner
 * button icon and attaches the matching fragment into `layout_content` through the pager adapter.
 * What the corner button opens depends on `flag`, which `changeState` keeps equal to `index`. The
 * unread badge is refreshed from `SQLMessManagement` both on every resume and whenever the local
 * broadcast arrives. The back key either shows an exit dialog or, once the user has opted out of
 * it, needs two presses within two seconds.
 */
package com.quavovik.coachcar.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.quavovik.coachcar.R;
import com.quavovik.coachcar.db.SQLMessManagement;
import com.quavovik.coachcar.fragment.MyOrderFragment;
import com.quavovik.coachcar.fragment.MyPersonalFragment;
import com.quavovik.coachcar.fragment.MyServiceFragment;
import com.quavovik.coachcar.utils.ExitAPPUtils;
import com.quavovik.coachcar.utils.SpUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description: 功能类:增加二维码图标 另一个功能类:我的余额
 */
public class MainActivity3 extends FragmentActivity implements View.OnClickListener {

	private FrameLayout layout_content;
	private RadioGroup rg_main;
	private ImageView iv_more;
	private SharedPreferences sp;
	private TextView info_msg_num;
	/**
	 * Tab that decides what `onClick` opens for the corner button (0 order, 1 service, 2
	 * personal); it is only written by `changeState`.
	 */
	private int flag;
	/**
	 * Tab position from the radio listener; an unknown checked id leaves it at its last value, so
	 * the previous page is shown again.
	 */
	private int index;
	/**
	 * The adapter is driven by hand rather than by a ViewPager. `getItem` builds a new fragment
	 * for positions 0 to 2 and returns null for any other position.
	 */
	FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
		@Override
		public android.support.v4.app.Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = new MyOrderFragment();
				break;
			case 1:
				fragment = new MyServiceFragment();
				break;
			case 2:
				fragment = new MyPersonalFragment();
				break;

			default:
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 3;
		}
	};
	private BroadcastReceiver mMessageReceiver;
	public static final String MESSAGE_RECEIVED_ACTION = "msg.mainActivity3";
	/**
	 * Read from the "exit_no" preference only in `onCreate`. True means back presses skip the
	 * dialog and go through `exitBy2Click`.
	 */
	private boolean isDialogShow = false;
	/**
	 * Set by the first back press and reset by a timer after 2000 ms; a second press seen while it
	 * is true exits.
	 */
	private boolean isExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.frag_main);
		// Registers this activity so that `ExitAPPUtils.exit()` can finish it along with the
		// others.
		ExitAPPUtils.getInstance().addActivity(this);
		sp = getSharedPreferences("QUAVOVIK_AXC", MODE_PRIVATE);
		// 用于记录是否勾选 下次不再提示
		isDialogShow = SpUtils.getBooleanData(this, "exit_no", false);
		// The receiver is registered before `info_msg_num` is looked up. This still works because
		// broadcasts registered this way are delivered on the main thread, only after `onCreate`
		// returns.
		registerMessageReceiver();
		layout_content = (FrameLayout) findViewById(R.id.layout_content);
		rg_main = (RadioGroup) findViewById(R.id.rg_main);
		iv_more = (ImageView) findViewById(R.id.iv_more);
		info_msg_num = (TextView) findViewById(R.id.info_msg_num);
		iv_more.setOnClickListener(this);
		// The "isAddService" extra picks the service tab as the starting tab; otherwise the order
		// tab is used.
		boolean isAddService = getIntent().getBooleanExtra("isAddService", false);
		rg_main.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_order:
					index = 0;
					iv_more.setBackgroundResource(R.drawable.bottom_ercode);
					break;
				case R.id.rb_service:
					index = 1;
					iv_more.setBackgroundResource(R.drawable.add_service);
					break;
				case R.id.rb_mine:
					index = 2;
					iv_more.setBackgroundResource(R.drawable.user_money);
					break;
				default:
					break;
				}
				changeState(index);
				// `instantiateItem` returns the existing fragment for this position or one from
				// `getItem`. `finishUpdate` then commits the pending fragment transaction so that
				// the page actually appears.
				Fragment frag = (Fragment) adapter.instantiateItem(layout_content, index);
				adapter.setPrimaryItem(layout_content, 0, frag);
				adapter.finishUpdate(layout_content);
			}
		});
		// `check()` fires the listener above, so the first page loads through the same path; the
		// listener must be set before this call.
		if (isAddService) {
			rg_main.check(R.id.rb_service);
		} else {
			rg_main.check(R.id.rb_order);
		}
	}

	/**
	 * Copies `index` 0 to 2 into `flag`; any other value leaves `flag` unchanged.
	 */
	protected void changeState(int index) {
		switch (index) {
		case 0:
			flag = 0;
			break;
		case 1:
			flag = 1;
			break;
		case 2:
			flag = 2;
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_more) {
			switch (flag) {
			case 0:
				Intent intent = new Intent(this, MipcaActivityCapture.class);
				startActivity(intent);
				break;
			case 1:
				// Takes child 1 of the group as the service radio button, so this depends on the
				// order of buttons in the layout.
				RadioButton rb = (RadioButton) rg_main.getChildAt(1);
				rb.setChecked(true);
				Intent intent2 = new Intent(this, AddServiceActivity.class);
				startActivity(intent2);
				break;
			case 2:
				Intent intent3 = new Intent(this, MyBalanceActivity.class);
				startActivity(intent3);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key and never calls super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isDialogShow) {
				View v = getLayoutInflater().inflate(R.layout.layout_exit_app_dialog, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				final AlertDialog dialog = builder.create();
				dialog.setView(v, 0, 0, 0, 0);
				dialog.show();
				TextView cancel = (TextView) v.findViewById(R.id.cancel);
				TextView confirm = (TextView) v.findViewById(R.id.confirm);
				final CheckBox cb_exit = (CheckBox) v.findViewById(R.id.cb_exit);
				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				confirm.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A ticked box stores "exit_no"; later launches then skip this dialog and
						// use the double-press exit instead.
						if (cb_exit.isChecked()) {
							SpUtils.saveBooleanData(getApplicationContext(), "exit_no", true);
						}
						// "provincecity" is cleared on both exit paths before
						// `ExitAPPUtils.exit()`.
						SpUtils.clearStringData(MainActivity3.this, "provincecity");
						ExitAPPUtils.getInstance().exit();
					}
				});
			} else {
				exitBy2Click();
			}
		}
		return false;
	}

	/**
	 * A first press sets `isExit` and schedules a Timer task that clears it after 2000 ms. For
	 * example, presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s count as two first
	 * presses. The reset runs on the Timer's own thread.
	 */
	private void exitBy2Click() {
		Timer tExit = null;
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

		} else {
			SpUtils.clearStringData(MainActivity3.this, "provincecity");
			ExitAPPUtils.getInstance().exit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		// Re-reads the count on every resume. A count of 0 hides the badge with INVISIBLE, which
		// keeps its layout space.
		SQLMessManagement sql = new SQLMessManagement(this);
		long messageCount = sql.getMessageCount();
		if (messageCount > 0) {
			info_msg_num.setVisibility(View.VISIBLE);
			info_msg_num.setText(messageCount + "");
		} else {
			info_msg_num.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that was registered in `onCreate`, guarded in case registration
		// never happened.
		if (mMessageReceiver != null) {
			unregisterReceiver(mMessageReceiver);
		}
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	/**
	 * Ignores any action other than `MESSAGE_RECEIVED_ACTION` and refreshes the badge the same way
	 * `onResume` does.
	 */
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				SQLMessManagement sql = new SQLMessManagement(MainActivity3.this);
				long messageCount = sql.getMessageCount();
				if (messageCount > 0) {
					info_msg_num.setVisibility(View.VISIBLE);
					info_msg_num.setText(messageCount + "");
				} else {
					info_msg_num.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
}
