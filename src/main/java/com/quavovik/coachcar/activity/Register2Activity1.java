/*
 * Runs the second step of coach registration. It collects the coach's name, coach number and ID
 * card number, takes or picks a photo of the ID card, and submits everything to the server. The
 * photo comes from the camera or the gallery, passes through the system crop screen, and is
 * uploaded at once on a background thread; the file name the server returns is kept in fileStr.
 * Pressing next checks the fields, shows a progress dialog and posts the form from another thread,
 * along with the mobile, password and old_uniqie/old_verify values received through the launching
 * Intent. Worker threads report back through handler, which opens Register3Activity on success.
 */
package com.quavovik.coachcar.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavovik.coachcar.R;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.net.ConnectNetUtils;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.utils.Util;
import com.quavovik.coachcar.view.CustomProgress;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Register2Activity1 extends WapperActivity {
	
	
	/* 用来标识请求照相功能的activity */ 
	private static final int CAMERA_REQUEST_CODE = 0; 
	/* 用来标识请求gallery的activity */ 
	private static final int IMAGE_REQUEST_CODE = 1; 
	/* 用来标识请求裁剪的activity */ 
	private static final int RESULT_REQUEST_CODE = 2; 
	/**
	 * Message codes for handler: UPLOAD_IMG_DONE carries the upload's data JSON object, and
	 * SUCCESS_TO_NEXT carries nothing.
	 */
	private static final int UPLOAD_IMG_DONE = 3;
	private static final int SUCCESS_TO_NEXT = 4;
	/**
	 * Name of the camera output file under the external storage root. showCamera sets it,
	 * onActivityResult reads it again, and the saved state keeps it across recreation.
	 */
	String IMAGE_FILE_NAME;
	private static final String TAG = "Register2Activity";
	private Uri uri;//照相之后获取到的图片地址
	private ImageView idcard_pic;
	private EditText et_name;
	private EditText et_coach_num;
	private EditText et_personal_num;
	private RelativeLayout rl_choose_idcard;
	private TextView next;
	private String name;//姓名
	private String coach_num;//教练编号
	private String personal_num;//身份证号码
	private String fileStr;//图片名称
	private String mobile;//手机号
	private String old_uniqie;
	private String old_verify;
	private String psw;
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may show
	 * toasts and start activities even though its messages are sent from worker threads.
	 */
	private Handler handler=new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (UPLOAD_IMG_DONE==msg.what) {
				Toast.makeText(context, "图片上传成功", Toast.LENGTH_SHORT).show();
				JSONObject jsOb=(JSONObject) msg.obj;
				// File name the server gave the uploaded picture; getData later sends it as
				// idcard_pic.
				fileStr = jsOb.optString("filename");
			}else if (SUCCESS_TO_NEXT==msg.what) {
				CustomProgress.DisMiss();
				startActivity(new Intent(context,Register3Activity.class));
			}
		}
	};    
		
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.register_next:
			//先判断是否为空
			if (TextUtils.isEmpty(coach_num)) {
				Toast.makeText(this, "请输入教练编号", Toast.LENGTH_SHORT).show();
				return;
			}else if (TextUtils.isEmpty(personal_num)) {
				Toast.makeText(this, "请输入身份证号码", Toast.LENGTH_SHORT).show();
				return;
			}else if (TextUtils.isEmpty(name)) {
				Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
				return;
			}
			//成功将数据，和图片名字，传到服务器，成功则进行下一页，
			CustomProgress.getInstance(this);
			// The dialog stays up until processData or the SUCCESS_TO_NEXT message dismisses it.
			CustomProgress.show2(this, "提交资料中...", true, null);
			getData();
			
			break;
		case R.id.choose_idcard:
			showOperaOptions();
			break;

		default:
			break;
		}
    }


	@Override
	public void initView() {
		setContentView(R.layout.activity_register_two);
		// Extras passed by the previous registration step; getData sends them unchanged with the
		// form.
		old_uniqie = getIntent().getStringExtra("old_uniqie");
		old_verify = getIntent().getStringExtra("old_verify");
		mobile = getIntent().getStringExtra("mobile");
		psw = getIntent().getStringExtra("password");
		Log.i(TAG, old_uniqie+"--------"+mobile);
		TextView tv_back=(TextView) findViewById(R.id.tv_back);
		
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		// Must run before the listeners below, which use the views it looks up.
		initWidget();
		
		et_name.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Stores only non-empty text, trimmed, so name stays null until the user types
				// something.
				if (null!=s.toString()&&!"".equals(s.toString())) {
					name=s.toString().trim();
				}
			}
		});
		et_coach_num.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (null!=s.toString()&&!"".equals(s.toString())) {
					// Same rule as for the name: coach_num is null until non-empty text has been
					// entered.
					coach_num=s.toString().trim();
				}
			}
		});
		et_personal_num.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (null!=s.toString()&&!"".equals(s.toString())) {
					personal_num=s.toString().trim();
				}
			}
		});
		
		//初始点击事件
		next.setOnClickListener(this);
		rl_choose_idcard.setOnClickListener(this);
	}
		
	
	private void initWidget() {
		et_name=(EditText) findViewById(R.id.et_name);
		et_coach_num=(EditText) findViewById(R.id.et_coach_num);
		et_personal_num=(EditText) findViewById(R.id.et_personal_num);
		rl_choose_idcard=(RelativeLayout) findViewById(R.id.choose_idcard);
		idcard_pic=(ImageView) findViewById(R.id.idcard_pic);
		next=(TextView) findViewById(R.id.register_next);
	}

	public void back() {
		finish();
	}

	// The camera app may outlive this screen: the photo's file name comes back with it.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("IMAGE_FILE_NAME", IMAGE_FILE_NAME);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		IMAGE_FILE_NAME = savedInstanceState.getString("IMAGE_FILE_NAME");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		switch (requestCode) { 
		case CAMERA_REQUEST_CODE: 
			// A cancelled capture does nothing more, leaving the empty file that showCamera
			// created.
			if (resultCode != RESULT_OK) break;
			// Rebuilds the same path that showCamera gave the camera as EXTRA_OUTPUT, because the
			// photo is written to that file rather than returned in data.
			if (Util.hasSdcard()) {
				File tempFile  =  new  File( 
						Environment.getExternalStorageDirectory(), 
						IMAGE_FILE_NAME); 
				uri = Uri.fromFile(tempFile);
				startPhotoZoom(uri); 
			} else { 
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show(); 
			} 
			break; 
		case IMAGE_REQUEST_CODE:  
			// The picked image's Uri is in data; resultCode is not checked, and a null data is the
			// only case skipped.
			if (data != null) { 
				startPhotoZoom(data.getData()); 
			} 
			break; 
		case RESULT_REQUEST_CODE: 
			// Cropped result; the bitmap comes back inside the extras because startPhotoZoom asks
			// for return-data.
			if (data != null) { 
				getImageToView(data); 
			} 
			break; 
		} 
		super.onActivityResult(requestCode, resultCode, data); 
	} 
	/**
	 * 选择显示方式
	 */
	private void showOperaOptions(){
		View choiceView = getLayoutInflater().inflate(R.layout.layout_change_img_choice, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog is final so the shared listener can dismiss it after starting the chosen
		// source.
		final AlertDialog dialog = builder.create();
		dialog.setView(choiceView, 0, 0, 0, 0);
		dialog.show();
		Button from_local = (Button)choiceView.findViewById(R.id.from_local);
		Button from_camera = (Button)choiceView.findViewById(R.id.from_camera);
		TextView cancel =(TextView)choiceView.findViewById(R.id.cancel);
		View.OnClickListener clickListener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.from_local:
					showImageView();
					dialog.dismiss();
					break;
				case R.id.from_camera:
					showCamera();
					dialog.dismiss();
					break;
				case R.id.cancel:
					dialog.dismiss();
					break;
				}
				
			}
		};
		from_local.setOnClickListener(clickListener);
		from_camera.setOnClickListener(clickListener);
		cancel.setOnClickListener(clickListener);
	}

	/***
	 * 从相册选择图片
	 */
	protected void showImageView() { 
		Intent intentFromGallery = new Intent(); 
		intentFromGallery.setType("image/*"); // 设置文件类型 
		intentFromGallery 
		.setAction(Intent.ACTION_PICK); 
		startActivityForResult(intentFromGallery,
				IMAGE_REQUEST_CODE); 
	}
	
	/**
	 * 拍照
	 */
	protected void showCamera() { 
		Intent intentFromCapture = new Intent( 
				MediaStore.ACTION_IMAGE_CAPTURE); 
		// 判断存储卡是否可用，存储照片文件 
		if (Util.hasSdcard()) { 
			// A millisecond timestamp name, such as 1234567890123.jpg, so each capture gets a new
			// file.
			IMAGE_FILE_NAME = getPhotoFile(); 
			File f = new File(Environment.getExternalStorageDirectory(), 
					IMAGE_FILE_NAME);
			// The file is created empty in advance; if creation fails, the error is only logged
			// and the camera is still given this Uri.
			if(!f.exists()){
				try {
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, 
					Uri.fromFile(f)); 
		} 
		// Without storage no output Uri is set, and onActivityResult then shows the no-storage
		// message instead of cropping.
		startActivityForResult(intentFromCapture, 
		CAMERA_REQUEST_CODE);
	}

	private String getPhotoFile() {
		return System.currentTimeMillis()+".jpg";
	}
	
	public void startPhotoZoom(Uri uri) { 
		// Sends the image to the system crop action with a 1:1 ratio and a 350 by 350 output; the
		// result arrives under RESULT_REQUEST_CODE.
		Intent intent = new Intent("com.android.camera.action.CROP"); 
		intent.setDataAndType(uri, "image/*"); 
		// 设置裁剪 
		intent.putExtra("crop", "true"); 
		// aspectX aspectY 是宽高的比例 
		intent.putExtra("aspectX", 1); 
		intent.putExtra("aspectY", 1); 
		// outputX outputY 是裁剪图片宽高 
		intent.putExtra("outputX", 350); 
		intent.putExtra("outputY", 350); 
		intent.putExtra("return-data", true); 
		startActivityForResult(intent, RESULT_REQUEST_CODE); 
	} 
	 
	private void getImageToView(Intent data) { 
		Bundle extras = data.getExtras(); 
		if (extras != null) {
			// The crop screen returns the bitmap under the key data; it is shown right away,
			// without waiting for the upload to finish.
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);
			uploadImg(photo);
			idcard_pic.setImageDrawable(drawable);
		}
	}

	private void uploadImg(final Bitmap photo) {
		//上传身份证图片
		new Thread(){
			public void run() {
			try {
				// Without a token nothing is uploaded, so fileStr keeps whatever value it had
				// before.
				if (!TextUtils.isEmpty(token)) {
					String uploadFile = ConnectNetUtils.uploadFile("https://api.coachservice.example/coach.php/Handle/upload", photo,token);
					// Called on this worker thread; processUpBackData passes the result to the
					// main thread only through handler.
					processUpBackData(uploadFile);
				}
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			}
		}.start();
	}

	protected void processUpBackData(String data) {
		try {
			JSONObject jsOb=new JSONObject(data);
			int code=jsOb.optInt("code");
			// Only code 0 counts as success; other codes are ignored, and a JSONException is only
			// logged.
			if (0==code) {
				JSONObject obj = jsOb.optJSONObject("data");
				Message msg=Message.obtain(handler,UPLOAD_IMG_DONE,obj);
				msg.sendToTarget();
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
	}
	
	protected void getData() {
		new Thread(){
			public void run() {
				HashMap<String, Object> coachData = new HashMap<String,Object>();
				
				// Keys are the field names the register2 endpoint receives; fileStr holds whatever
				// the last completed upload set, possibly nothing yet.
				coachData.put("mobile", mobile);
				coachData.put("old_uniqid", old_uniqie);
				coachData.put("old_verify", old_verify);
				coachData.put("name", name);
				coachData.put("coachnum", coach_num);
				coachData.put("idcard", personal_num);
				coachData.put("idcard_pic", fileStr);
				coachData.put("password", psw);
				// loadData runs on this worker thread; an empty reply only closes the progress
				// dialog.
				String data = loadData("https://api.coachservice.example/coach.php/register2", coachData,null);
				Log.i(TAG, data+"CCCCCCC"+coachData.keySet());
				if (!TextUtils.isEmpty(data)) {
					processData(data);
				} else {
					CustomProgress.DisMiss();
				}
			}
		}.start();
	}
	private void processData(String data) {
		ResultInfo bean = GsonUtil.jsonToBean(data, ResultInfo.class);
		// Success goes to handler so that the progress dialog is closed and the next activity
		// starts on the main thread.
		if (0==bean.code) {
			handler.sendEmptyMessage(SUCCESS_TO_NEXT);
		}else {
			// This runs on the worker thread; Util.toast shows the Toast on the main thread.
			CustomProgress.DisMiss();
			Util.toast(context, "请核对信息", Toast.LENGTH_SHORT);
		}
	}

}
