/*
 * Shows the "more" menu screen and its update badge using only what is already cached in the
 * "QUAVOVIK_AXC" preferences; this class never contacts a server. onCreate reads the isHaveNew
 * flag and styles the version label as either a red badge or plain gray text. Tapping the menu
 * rows opens other screens. Tapping the update row with the flag set opens a dialog filled from
 * the cached verchar and description values. Its download button opens the cached down_path with
 * an ACTION_VIEW intent, so the link is handed to whatever app handles it.
 */
package com.quavovik.coachcar.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavovik.coachcar.R;
import com.quavovik.coachcar.utils.ExitAPPUtils;

/*
 * 更多
 */
public class MoreActicity extends Activity implements OnClickListener {
	protected static final String TAG = "MoreActicity";
	private RelativeLayout rl1, rl3, rl4, rl5;
	private SharedPreferences sp;
	int getver;
	private boolean isHaveNew = false;
	private TextView version_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more);
		// Registers this activity with the ExitAPPUtils singleton alongside the app's other
		// screens.
		ExitAPPUtils.getInstance().addActivity(this);
		sp = getSharedPreferences("QUAVOVIK_AXC", MODE_PRIVATE);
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

		// The flag and the verchar, description and down_path keys are read here but only written
		// elsewhere, for example by MoreActicity1 after a server check; with no stored value the
		// label shows the up-to-date state.
		isHaveNew = sp.getBoolean("isHaveNew", false);
		
		if (isHaveNew) {
			version_info.setText("有新版本");
			version_info.setTextColor(getApplicationContext().getResources()
					.getColor(R.color.white));
			version_info.setBackgroundResource(R.drawable.red_round_rectangular);
			// Padding is set only in the badge branch, so the gray branch keeps whatever padding
			// the layout defines.
			version_info.setPadding(2, 2, 2, 2);
		} else {
			version_info.setText("已是最新版本");
			version_info.setTextColor(getApplicationContext().getResources()
					.getColor(R.color.tv_more_gray));
			version_info.setBackgroundResource(R.color.transparent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl1:
			startActivity(new Intent(MoreActicity.this, SayingActivity.class));
			break;
		case R.id.rl3:
			// The same cached flag read in onCreate decides between the dialog and a toast, so no
			// fresh check happens on tap.
			if (isHaveNew) {
				downLoadNew();
			} else {
				Toast.makeText(MoreActicity.this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.rl4:
			startActivity(new Intent(MoreActicity.this, UseProtolActivity.class));
			break;
		case R.id.rl5:
			startActivity(new Intent(MoreActicity.this, AboutUsActivity.class));
			break;
		case R.id.tv_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the update dialog from a custom layout; the text views are looked up before the
	 * dialog exists because they belong to the inflated view, not the dialog.
	 */
	private void downLoadNew() {
		View view = getLayoutInflater()
				.inflate(R.layout.layout_new_version, null);
		Builder builder = new Builder(MoreActicity.this);
		TextView verchar = (TextView) view.findViewById(R.id.verchar);
		TextView verdes = (TextView) view.findViewById(R.id.verdes);
		TextView cancel = (TextView) view.findViewById(R.id.cancel);
		TextView download = (TextView) view.findViewById(R.id.download);
		verchar.setText(sp.getString("verchar", null));
		verdes.setText(sp.getString("description", null));
		final AlertDialog dialog = builder.create();
		// Zero spacing lets the custom layout fill the dialog without the default inset around a
		// set view.
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		download.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the intent fires, so it does not stay open behind
				// the app that handles the link.
				dialog.dismiss();
				Uri uri = Uri.parse(sp.getString("down_path", null));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				startActivity(intent);
			}
		});
	}

}
