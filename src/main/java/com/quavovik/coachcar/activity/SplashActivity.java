/*
 * Runs the splash screen. It checks the server for a newer app version and then routes to the main
 * screen or the login screen. onCreate reads the installed version code and starts checkNewVersion
 * on a background thread. processData turns the reply into either CHECK_VERSION_DONE, carrying the
 * "data" object, or NO_NEW_VERSION. mHandler compares versions, then either records the update
 * details and shows the update dialog, or calls enterInApp. enterInApp waits one second and opens
 * the main screen when auto-login is on and a token is stored, otherwise the login screen.
 */
package com.quavovik.coachcar.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.quavovik.coachcar.R;
import com.quavovik.coachcar.net.ConnectNetUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

	protected static final String TAG = "SplashActivity";
	private static final int CHECK_VERSION_DONE = 0;
	private static final int NO_NEW_VERSION = 1;
	/**
	 * Preferences file holding the auto-login flag, the token and the pending update details
	 * written by mHandler.
	 */
	private SharedPreferences sp;
	/**
	 * Installed versionCode, or -1 if the package lookup fails.
	 */
	private int currentVersion;
	/**
	 * Stays null until the update dialog has been shown; onResume relies on that.
	 */
	private AlertDialog dialog;
	private String token;
	private boolean isAuto;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_activity_welcome);
		sp = getSharedPreferences("QUAVOVIK_AXC", Context.MODE_PRIVATE);
		currentVersion = getCurrentVersion();
		// Results come back through mHandler on the main thread, which only handles messages after
		// onCreate returns, so isAuto and token below are already set when the handler reads them.
		checkNewVersion();
		isAuto = sp.getBoolean("isAuto", false);
		token = sp.getString("TOKEN", null);
	}

	/**
	 * Both branches wait 1000 ms, then start the next screen and finish the splash so that Back
	 * does not return to it.
	 */
	private void enterInApp(boolean isAuto, String token) {
		if (isAuto && !TextUtils.isEmpty(token)) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startActivity(new Intent(getApplicationContext(), MainActivity3.class));
					finish();
				}
			}, 1000);
		} else {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startActivity(new Intent(getApplicationContext(), LogInActivity.class));
					finish();
				}
			}, 1000);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CHECK_VERSION_DONE) {
				JSONObject jsOb = (JSONObject) msg.obj;
				int getver = jsOb.optInt("ver");
				final String down_path = jsOb.optString("down_path");
				final String description = jsOb.optString("description");
				String vercharStr = jsOb.optString("verchar");
				// Any difference counts as an update, not only a higher number: with installed 12,
				// server 13 or server 11 both show the dialog, and only 12 enters the app
				// directly.
				if (getver != currentVersion) {
					// The update details are kept in preferences so they can be read after the
					// splash is gone.
					sp.edit().putBoolean("isHaveNew", true).commit();
					sp.edit().putString("description", description).commit();
					sp.edit().putString("verchar", vercharStr).commit();
					sp.edit().putString("down_path", down_path).commit();
					sp.edit().putBoolean("isHaveNew", true).commit();
					showNewVersionDialog(down_path, description, vercharStr);
				} else {
					sp.edit().putBoolean("isHaveNew", false).commit();
					enterInApp(isAuto, token);
				}
			} else if (NO_NEW_VERSION == msg.what) {
				sp.edit().putBoolean("isHaveNew", false).commit();
				enterInApp(isAuto, token);
			}
		}
	};

	/**
	 * The dialog is not cancelable, so the user must pick "later" or download; only "later"
	 * continues into the app from here.
	 */
	protected void showNewVersionDialog(final String down_path, final String description, String vercharStr) {
		View v1 = getLayoutInflater().inflate(R.layout.layout_new_version, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		TextView verchar = (TextView) v1.findViewById(R.id.verchar);
		TextView verdes = (TextView) v1.findViewById(R.id.verdes);
		TextView cancel = (TextView) v1.findViewById(R.id.cancel);
		TextView download = (TextView) v1.findViewById(R.id.download);
		verchar.setText(vercharStr);
		verdes.setText(description);
		dialog = builder.create();
		dialog.setView(v1, 0, 0, 0, 0);
		dialog.setCancelable(false);
		dialog.show();
		cancel.setText("下次再说");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enterInApp(isAuto, token);
				dialog.dismiss();
			}
		});
		download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Download leaves the splash open and hands down_path to whatever handles
				// ACTION_VIEW for that URI; coming back later is handled in onResume.
				dialog.dismiss();
				Uri uri = Uri.parse(down_path);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				startActivity(intent);
			}
		});
	}

	/**
	 * With the -1 fallback, every server "ver" other than -1 is treated as a new version.
	 */
	private int getCurrentVersion() {
		PackageManager mPackageManager = getPackageManager();
		PackageInfo mPackageInfo = null;
		int versionCode = -1;
		try {
			mPackageInfo = mPackageManager.getPackageInfo(getPackageName(), 0);
			versionCode = mPackageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;

	}

	private void checkNewVersion() {
		new Thread() {
			@Override
			public void run() {
				HashMap<String, Object> parmas = new HashMap<>();
				parmas.put("isandroid", 1);
				// The request sends only isandroid=1 and no token, because the token is not needed
				// to check for updates.
				String data = ConnectNetUtils.postData("https://api.coachapp.example/coach.php/Handle/update", parmas, null);
				if (!TextUtils.isEmpty(data)) {
					processData(data);
				} else {
					// An empty reply is treated like "no update", so the splash still moves on.
					mHandler.sendEmptyMessage(NO_NEW_VERSION);
				}
			}
		}.start();

	}

	/**
	 * A non-zero code or unparsable JSON also sends NO_NEW_VERSION, so a bad reply never leaves
	 * the user stuck on the splash.
	 */
	protected void processData(String data) {
		try {
			JSONObject jsObect = new JSONObject(data);
			int optInt = jsObect.optInt("code");
			if (optInt == 0) {
				JSONObject object = jsObect.optJSONObject("data");
				Message msg = Message.obtain(mHandler, CHECK_VERSION_DONE, object);
				msg.sendToTarget();
			} else {
				mHandler.sendEmptyMessage(NO_NEW_VERSION);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			mHandler.sendEmptyMessage(NO_NEW_VERSION);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		StatService.onPageStart(SplashActivity.this, "欢迎界面");
		// A dialog that exists but is no longer showing means it was dismissed, for example by
		// download opening another app; on return the app continues as if the update were skipped.
		if (dialog!=null && !dialog.isShowing()) {
			enterInApp(isAuto, token);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		StatService.onPageEnd(SplashActivity.this, "欢迎界面");
	}
}
