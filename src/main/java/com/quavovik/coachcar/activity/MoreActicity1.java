/*
 * Shows the "more" menu screen, which can also check a server for a newer build. checkNewVersion
 * shows a progress dialog and posts to the update endpoint on a new thread. processData parses the
 * reply on that thread and passes the "data" object to mHandler, which runs on the main thread.
 * The handler compares the server's "ver" with this package's versionCode. When they differ, it
 * caches the update details in the "QUAVOVIK_AXC" preferences, turns the label into a red badge
 * and opens the download dialog. The cached isHaveNew flag and the fields set by the handler
 * decide what later taps do.
 */
package com.quavovik.coachcar.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavovik.coachcar.R;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.net.ConnectNetUtils;
import com.quavovik.coachcar.utils.ExitAPPUtils;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.view.CustomProgress;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 更多
 */
public class MoreActicity1 extends Activity implements OnClickListener {
	protected static final String TAG = "MoreActicity";
	private RelativeLayout rl1, rl3, rl4, rl5;
	private TextView version_info;
	private SharedPreferences sp;
	int getver;
	/**
	 * What values of the handler messages: a finished check that returned data, or a reply whose
	 * code was not 0.
	 */
	private static final int CHECK_VERSION_DONE = 0;
	private static final int NO_NEW_VERSION = 1;
	// 获取token的,
	private String token;
	private int currentVersion;
	/**
	 * Created during activity construction on the main thread, so it binds to the main looper and
	 * handleMessage may update views that worker threads cannot touch.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECK_VERSION_DONE:
				// 获取检测版本的消息
				CustomProgress.DisMiss();
				// From here on, taps on the update row act on this check's result instead of
				// waiting for a new one.
				isCheckDone = true;
				JSONObject jsOb = (JSONObject) msg.obj;
				getver = jsOb.optInt("ver");
				down_path = jsOb.optString("down_path");
				description = jsOb.optString("description");
				vercharStr = jsOb.optString("verchar");
				// Any difference counts as an update, not only a higher number: with versionCode
				// 5, a server ver of 6 or of 4 both take this branch.
				if (getver != currentVersion) {
					// 有新的版本
					sp.edit().putString("description", description).commit();
					sp.edit().putString("verchar",vercharStr).commit();
					sp.edit().putString("down_path", down_path).commit();
					sp.edit().putBoolean("isHaveNew", true).commit();
					version_info.setText("有新版本");
					version_info.setTextColor(getApplicationContext()
							.getResources().getColor(R.color.white));
					version_info
							.setBackgroundResource(R.drawable.red_round_rectangular);
					version_info.setPadding(2, 2, 2, 2);
					// The flag is set before downLoadNew so the dialog reads the details just
					// written to preferences.
					isHaveNew = true;
					downLoadNew();
				} else {
					sp.edit().putBoolean("isHaveNew", false).commit();
					version_info.setText("已是最新版本");
					version_info.setTextColor(getApplicationContext()
							.getResources().getColor(R.color.tv_more_gray));
					version_info.setBackgroundResource(R.color.transparent);
				}
				break;
			// Only a non-zero result code leads here; an empty reply just closes the progress
			// dialog without changing the label.
			case NO_NEW_VERSION:
				CustomProgress.DisMiss();
				version_info.setText("已是最新版本");
				version_info.setTextColor(getApplicationContext()
						.getResources().getColor(R.color.tv_more_gray));
				version_info.setBackgroundResource(R.color.transparent);
				Toast.makeText(getApplicationContext(), "已是最新版本",
						Toast.LENGTH_SHORT).show();
				break;
			}

		};
	};
	private String down_path;
	private String description;
	private String vercharStr;
	
	boolean isCheckDone =false;

	private boolean isHaveNew = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more);
		ExitAPPUtils.getInstance().addActivity(this);
		sp = getSharedPreferences("QUAVOVIK_AXC", MODE_PRIVATE);
		// Holds -1 if the package manager cannot find this package, which then differs from any
		// real server version.
		currentVersion = getCurrentVersion();
		// May be null when no token is stored; it is passed to the request unchanged.
		token = sp.getString("TOKEN", null);
		version_info = (TextView) findViewById(R.id.tv_version_info);
		rl1 = (RelativeLayout) findViewById(R.id.rl1);
		rl3 = (RelativeLayout) findViewById(R.id.rl3);
		rl4 = (RelativeLayout) findViewById(R.id.rl4);
		rl5 = (RelativeLayout) findViewById(R.id.rl5);
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		rl1.setOnClickListener(this);
		rl3.setOnClickListener(this);
		rl4.setOnClickListener(this);
		rl5.setOnClickListener(this);
		tv_back.setOnClickListener(this);

		isHaveNew = sp.getBoolean("isHaveNew", false);

		if (isHaveNew) {
			version_info.setText("有新版本");
			version_info.setTextColor(getApplicationContext().getResources()
					.getColor(R.color.white));
			version_info.setBackgroundResource(R.drawable.red_round_rectangular);
			version_info.setPadding(2, 2, 2, 2);
		} else {
			version_info.setText("已是最新版本");
			version_info.setTextColor(getApplicationContext().getResources()
					.getColor(R.color.tv_more_gray));
			version_info.setBackgroundResource(R.color.transparent);
		}
	}

	private int getCurrentVersion() {
		int versionCode = -1;
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionCode = packageInfo.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl1:
			startActivity(new Intent(getApplicationContext(),
					SayingActivity.class));
			break;
		case R.id.rl3:
			if (isHaveNew) {
				downLoadNew();
			}else {
				checkNewVersion();
				// isCheckDone is set only inside the handler, so this block acts on the result of
				// an earlier finished check, while the check just started reports through the
				// handler instead.
				if (isCheckDone) {
					if (getver != currentVersion) {
						downLoadNew();
					}else{
						Toast.makeText(getApplicationContext(), "已是最新版本,无需更新", Toast.LENGTH_SHORT).show();
					}
				}
				
			} 
			break;
		case R.id.rl4:
			startActivity(new Intent(getApplicationContext(),
					UseProtolActivity.class));
			break;
		case R.id.rl5:
			startActivity(new Intent(getApplicationContext(),
					AboutUsActivity.class));
			break;
		case R.id.tv_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the update dialog, taking its texts from preferences when isHaveNew is set and
	 * otherwise from the fields filled by the last handled check.
	 */
	private void downLoadNew() {
		View view = getLayoutInflater().inflate(R.layout.layout_new_version, null);
		Builder builder = new Builder(MoreActicity1.this);
		TextView verchar = (TextView) view.findViewById(R.id.verchar);
		TextView verdes = (TextView) view.findViewById(R.id.verdes);
		TextView cancel = (TextView) view.findViewById(R.id.cancel);
		TextView download = (TextView) view.findViewById(R.id.download);
		if (isHaveNew) {
			verchar.setText(sp.getString("verchar", null));
			verdes.setText(sp.getString("description", null));
		}else{
			verchar.setText(vercharStr);
			verdes.setText(description);
		}
		final AlertDialog dialog = builder.create();
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		download.setOnClickListener(new OnClickListener() {
			 // Kept as a field of the listener and reassigned on every tap, following the same
			 // isHaveNew choice of source as the dialog texts.
			 private Uri uri;

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (isHaveNew) {
					uri = Uri.parse(sp.getString("down_path", null));
				} else {
					uri = Uri.parse(down_path);
				}
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				startActivity(intent);
			}
		});
	}

	private void checkNewVersion() {
		CustomProgress.getInstance(this);
		// This progress dialog is closed either by the handler or, for an empty reply, directly on
		// the worker thread.
		CustomProgress.show2(this, "检查更新中...", true, null);
		Map<String, Object> parmas = new HashMap<String, Object>();
		parmas.put("isandroid", 1);
		final String url = "https://api.coach-platform.example/coach.php/Handle/update";
		new Thread() {
			@Override
			public void run() {
				// Runs off the main thread because it is a blocking network call; the request
				// sends no parameters, only the token.
				String data = ConnectNetUtils.postData(url, null, token);
				if (!TextUtils.isEmpty(data)) {
					processData(data);
				} else {
					CustomProgress.DisMiss();
				}
			};
		}.start();
	}

	/**
	 * Called on the worker thread. Result code 0 forwards the "data" object to the handler, and
	 * any other code sends NO_NEW_VERSION. A JSONException is only printed, so no message is sent
	 * in that case.
	 */
	protected void processData(String data) {
		Log.i(TAG, data.toString() + "12");
		ResultInfo bean = GsonUtil.jsonToBean(data, ResultInfo.class);
		if (bean.code == 0) {
			JSONObject object;
			try {
				object = new JSONObject(data).optJSONObject("data");
				Message msg = Message.obtain(mHandler, CHECK_VERSION_DONE,
						object);
				msg.sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			mHandler.sendEmptyMessage(NO_NEW_VERSION);
		}
	}
}
