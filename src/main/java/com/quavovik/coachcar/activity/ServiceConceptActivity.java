/*
 * Edits the coach's service concept: the current text arrives in the "conceptto" extra and is
 * shown for editing. On confirm it is posted as "idea" with the login token to editInfo on a
 * worker thread while a progress dialog is up. The edited text also goes back to the caller as
 * "concept" with result code 10, and page start and end are reported to Baidu Mobstat.
 */
package com.quavovik.coachcar.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.quavovik.coachcar.R;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.utils.Util;
import com.quavovik.coachcar.view.CustomProgress;

import java.util.HashMap;

public class ServiceConceptActivity extends WapperActivity {
	private EditText et_concept;
	protected static final String TAG = "ServiceConceptActivity";
	/**
	 * Reused request map; each submit overwrites its "idea" entry.
	 */
	private HashMap<String, Object> paramMap;

	@Override
	public void onClick(View v) {
	switch (v.getId()) {
	case R.id.tv_back:
		finish();
		break;
	case R.id.tv_confirm:
		// Empty text is rejected with a toast and nothing is sent.
		if(TextUtils.isEmpty(et_concept.getText().toString())){
			Toast.makeText(this, "请输入您的服务理念", Toast.LENGTH_SHORT).show();
			break;
		}
		submitConcept();
		break;
	default:
		break;
	}
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_service_concept);
		paramMap = new HashMap<String, Object>();
		
		String myConcept = getIntent().getStringExtra("conceptto");
		
		et_concept =(EditText) findViewById(R.id.et_concept);
		et_concept.setText(myConcept);
		// Moves the cursor to the end of the prefilled text; the caller must supply the extra, as
		// its length is read with no null check.
		et_concept.setSelection(myConcept.length());
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		TextView tv_confirm =(TextView) findViewById(R.id.tv_confirm);
		tv_back.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);
	}

	/**
	 * 提交服务理念
	 */
	public void submitConcept() {
			// The progress dialog shows before the request starts and is dismissed once the
			// request is over.
			CustomProgress.getInstance(this);									
			CustomProgress.show2(this,"提交中...",true, null);							
			paramMap.put("idea", et_concept.getText().toString());
			new Thread(){
				public void run(){
					// Without a token nothing is sent and the user is asked to log in.
					if(!TextUtils.isEmpty(token)){
						String url = "https://api.drivingcoach.example/coach.php/Coach/editInfo";				
						String data =loadData(url, paramMap, token);						
						if (data != null) {											
							processData(data);				
						}
					}else {
						Util.toast(context, "请登录...", Toast.LENGTH_SHORT);
					}		
					// Reached on every path through the thread, so the dialog also closes when the
					// request fails or no token is set.
					CustomProgress.DisMiss();
				}
				    }.start();
					// Set on the UI thread right after the thread starts, before any reply
					// arrives, so the caller gets the edited text with code 10 whatever the server
					// answers.
					Intent intent = new Intent();
					intent.putExtra("concept", et_concept.getText().toString());
					setResult(10,intent);
		}
	protected void processData(String data) {
		// Only code 0 closes the screen; with other codes it stays open and run closes the dialog.
		ResultInfo bean = GsonUtil.jsonToBean(data, ResultInfo.class);
		if(bean.code==0){
			finish();
			CustomProgress.DisMiss();			//取消等待进度
			Util.toast(context, "修改成功", Toast.LENGTH_SHORT);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "服务理念");
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "服务理念");
	}
}
