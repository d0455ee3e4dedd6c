/*
 * Collects the coach's profile for registration: a province and city, name, school, and four
 * photos (the front and back of a certificate and of an ID card). Each photo is taken from the
 * gallery or camera and cropped to 350 by 350 before it is shown. On submit, the photos are
 * uploaded one at a time on worker threads. The handler stores each returned filename and calls
 * registerBefore again. After the fourth filename arrives, getData posts the whole form and the
 * handler opens Register3Activity. The field index picks the slot a cropped photo fills, and
 * upload picks the field that a server filename fills.
 */
package com.quavovik.coachcar.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavovik.coachcar.R;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.net.ConnectNetUtils;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.utils.SpUtils;
import com.quavovik.coachcar.utils.Util;
import com.quavovik.coachcar.view.CustomProgress;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 完善信息页面
 * 
 */
public class Register2Activity2 extends WapperActivity {

	protected static final String TAG = "Register2Activity";
	/**
	 * Message type that carries the "data" JSONObject of a successful upload from the worker
	 * thread to the handler.
	 */
	private static final int UPLOAD_IMG_DONE1 = 3;
	private static final int SUCCESS_TO_NEXT = 4;
	private TextView tv_province;
	private EditText et_name;
	private EditText et_school;
	private Bitmap certificateF; // 教练证正面
	private Bitmap certificateB; // 教练证背面
	private Bitmap idcardF;
	private Bitmap idcardB;
	private ImageView iv_certificate_front;
	private ImageView iv_certificate_back;
	private ImageView iv_idcard_front;
	private ImageView iv_idcard_back;
	private static final int CHOOSE_PROVINCE = 10;
	private TextView next;
	/**
	 * Photo slot that the next cropped image fills: 1 certificate front, 2 certificate back, 3 ID
	 * front, 4 ID back. It is set before the chooser dialog opens and read in getImageToView.
	 */
	private int index;
	/* 用来标识请求照相功能的activity */
	private static final int CAMERA_REQUEST_CODE = 0;
	/* 用来标识请求gallery的activity */
	private static final int IMAGE_REQUEST_CODE = 1;
	/* 用来标识请求裁剪图片后的activity */
	private static final int RESULT_REQUEST_CODE = 2;
	/** 保存图片的文件名 */ 
    String IMAGE_FILE_NAME;
    private Uri uri;
    private String old_uniqie;
    private String old_verify;
    private String mobile;
    /**
     * Slot of the upload in progress, using the same 1 to 4 numbering as index. The handler reads
     * it to decide which filename field receives the server's answer.
     */
    private int upload;
    /**
     * Stays true until the first pass that gets past validation. Later passes through
     * registerBefore therefore do not open the progress dialog again.
     */
    boolean isRegister = true;
    /**
     * Server filenames for the four photos. An empty value means that photo is not uploaded yet.
     * Once a value is set, later passes skip that photo, so a new tap after a failed upload
     * resumes at the first missing one.
     */
    private String cf = "";
    private String cb = "";
    private String idf = "";
    private String idb = "";
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_rl1:// 所在省份
			startActivity(new Intent(Register2Activity2.this, ProvinceActivity.class));
			break;
			
		case R.id.register_next: // 注册
			registerBefore();
			break;
		case R.id.choose_certificate_front: // 教练证正面
			index = 1;
			showOperaOptions();
			break;
		case R.id.choose_certificate_back: // 教练证反面
			index = 2;
			showOperaOptions();
			break;
		case R.id.choose_idcard_front: // 教练身份证正面
			index = 3;
			showOperaOptions();
			break;
		case R.id.choose_idcard_back: // 教练身份证反面
			index = 4;
			showOperaOptions();
			break;
		// This case does not change index, so the picked photo goes to whichever slot was chosen
		// last.
		case R.id.choose_idcard:
			showOperaOptions();
			break;
		default:
			break;
		}
	}
	//注册上传数据之前
	private void registerBefore() {
		// Checks run in order and only the first failure is shown. The province text still holds
		// its prompt containing "请选择" until onResume puts a stored value there.
		if (tv_province.getText().toString().contains("请选择")) {
			Toast.makeText(this, "请选择省份", Toast.LENGTH_SHORT).show();
		} else if (certificateF == null) {
			Toast.makeText(this, "请选择教练证正面照片", Toast.LENGTH_SHORT).show();
		} else if (certificateB == null) {
			Toast.makeText(this, "请选择教练证反面照片", Toast.LENGTH_SHORT).show();
		} else if (idcardF == null) {
			Toast.makeText(this, "请选择身份证正面照片", Toast.LENGTH_SHORT).show();
		} else if (idcardB == null) {
			Toast.makeText(this, "请选择身份证反面照片", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(et_name.getText().toString())) {
			Toast.makeText(this, "请输入您的真实姓名", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(et_school.getText().toString())) {
			Toast.makeText(this, "请输入您所在驾校", Toast.LENGTH_SHORT).show();
		} else {
			// This block runs only on the first pass. Each successful upload leads back into this
			// method through the handler.
			if(isRegister){
				isRegister = false;
				CustomProgress.getInstance(this);
				CustomProgress.show2(this, "提交资料中...", true, null);
			}
			// Each pass uploads only the first photo that has no filename. With all four empty:
			// pass 1 uploads certificateF, pass 2 certificateB, pass 3 idcardF, pass 4 idcardB,
			// and pass 5 calls getData.
			if(TextUtils.isEmpty(cf)){//教练证正面照片必须等于空才去上传图片
				upload = 1;
				uploadImg(certificateF);
			}else if(TextUtils.isEmpty(cb)){	
				upload = 2;
				uploadImg(certificateB);	
			}else if(TextUtils.isEmpty(idf)){
				upload = 3;
				uploadImg(idcardF);
			}else if(TextUtils.isEmpty(idb)){
				upload = 4;
				uploadImg(idcardB);
			}else{
				getData();						
			}
			
		}
	}
	public void initView() {
		setContentView(R.layout.activity_register_two);
		// These extras come from the previous registration step and are sent again unchanged in
		// getData.
		old_uniqie = getIntent().getStringExtra("old_uniqie");
		old_verify = getIntent().getStringExtra("old_verify");
		mobile = getIntent().getStringExtra("mobile");
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		/**
		 * 点击完善信息后，按返回键
		 */
		tv_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		initWidget();
		// This must come after initWidget, because that method is what assigns next.
		next.setOnClickListener(this);
	}
	/**
	 * 初始化组件
	 */
	private void initWidget() {
		et_name = (EditText) findViewById(R.id.et_name);
		et_school = (EditText) findViewById(R.id.et_school);
		tv_province = (TextView) findViewById(R.id.add_province);
		View province = findViewById(R.id.add_rl1);
		View certificateFront = findViewById(R.id.choose_certificate_front);
		View certificateBack = findViewById(R.id.choose_certificate_back);
		View idcardFront = findViewById(R.id.choose_idcard_front);
		View idcardBack = findViewById(R.id.choose_idcard_back);
		certificateFront.setOnClickListener(this);
		certificateBack.setOnClickListener(this);
		idcardFront.setOnClickListener(this);
		idcardBack.setOnClickListener(this);
		province.setOnClickListener(this);
		iv_certificate_front = (ImageView) findViewById(R.id.certificate_pic);
		iv_certificate_back = (ImageView) findViewById(R.id.certificate_back);
		iv_idcard_front = (ImageView) findViewById(R.id.idcard_pic_front);
		iv_idcard_back = (ImageView) findViewById(R.id.idcard_pic_back);
		next = (TextView) findViewById(R.id.register_next);
	}

	protected void onResume() {
		super.onResume();
		// The stored value replaces the prompt on every resume, including the return from the
		// province screen. getData expects it in the form "province-city".
		String stringData = SpUtils.getStringData(context, "provincecity", null);
		if (!TextUtils.isEmpty(stringData)) {
			tv_province.setText(stringData);
		}
	}

	// The camera app may outlive this screen: the photo's file name and slot come back with it.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("IMAGE_FILE_NAME", IMAGE_FILE_NAME);
		outState.putInt("index", index);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the camera file name and slot after the screen is recreated, so the camera
		// result can still find the file and fill the right image.
		IMAGE_FILE_NAME = savedInstanceState.getString("IMAGE_FILE_NAME");
		index = savedInstanceState.getInt("index");
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case CAMERA_REQUEST_CODE: // 调用照相机返回图片文件
			// The camera result carries no image. The photo is read back from the file named
			// IMAGE_FILE_NAME on external storage, which showCamera set up, and then sent on to
			// cropping.
			if(resultCode != RESULT_OK) break;
			if(Util.hasSdcard()){
				File tempFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
				uri = Uri.fromFile(tempFile);
				startPhotoZoom(uri);
			}else{
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
			}			
			
			break;
		case IMAGE_REQUEST_CODE: // 调用系统相册
			// The gallery result only needs a non-null intent here. resultCode is not checked.
			if(data!=null){
				startPhotoZoom(data.getData());
			}			
			break;
		case RESULT_REQUEST_CODE:
			// The crop result holds the bitmap under "data", because startPhotoZoom asks for
			// return-data.
			if(data!=null){
				getImageToView(data);
			}			
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 初始化选择对话框
	 */
	private void showOperaOptions() {
		View choiceView = getLayoutInflater().inflate(R.layout.layout_change_img_choice, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		//这个view不能为空,否者无效
		dialog.setView(choiceView, 0, 0, 0, 0);
		dialog.show();
		Button from_local = (Button) choiceView.findViewById(R.id.from_local);
		Button from_camera = (Button) choiceView.findViewById(R.id.from_camera);
		TextView cancel = (TextView) choiceView.findViewById(R.id.cancel);
		from_local.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showImageView();
				dialog.dismiss();
			}
		});
		from_camera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showCamera();
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	protected void showImageView() {
		// 激活系统图库，选择一张图片
		Intent intentFromGallery = new Intent();  
        // 设置文件类型  
        intentFromGallery.setType("image/*");  
        intentFromGallery.setAction(Intent.ACTION_PICK);  
        startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
	}

	protected void showCamera() {
		// 激活相机
          Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
         // 判断存储卡是否可以用，可用进行存储  
          if(Util.hasSdcard()){  
              // The file name is built from the current time in milliseconds, such as
              // "<millis>.jpg". Without a storage card no output file is passed, and the camera
              // result then only shows the missing-card toast.
              IMAGE_FILE_NAME = getPhotoFile();
              File photoFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);  
              // If createNewFile throws, the error is only printed and the camera is started
              // anyway.
              if(!photoFile.exists()){  
                  try {  
                      // 按照指定的路径创建文件  
                      photoFile.createNewFile();  
                  } catch (IOException e) {  
                      e.printStackTrace();  
                  }  
              }  
              intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
          }  
          startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);  
	}
	
	private String getPhotoFile() {
		return System.currentTimeMillis() + ".jpg";  
	}
	/**
	 * 裁剪图片方法实现 
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks the crop activity for a square crop (aspect 1:1) scaled to 350 by 350 pixels. The
		// result is returned as a bitmap in the intent extras, not written to a file.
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
	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			// An index outside 1 to 4, such as the initial 0, matches no case, so the photo is not
			// kept.
			switch (index) {
			case 1:
				certificateF = photo;
				iv_certificate_front.setImageBitmap(photo);
				break;
			case 2:
				certificateB = photo;
				iv_certificate_back.setImageBitmap(photo);
				break;
			case 3:
				idcardF = photo;
				iv_idcard_front.setImageBitmap(photo);
				break;
			case 4:
				idcardB = photo;
				iv_idcard_back.setImageBitmap(photo);
				break;
			}
		}
	}
	private void uploadImg(final Bitmap photo) {
		//上传图片
		new Thread() {
			@Override
			public void run() {
				try {
					 String res = ConnectNetUtils.uploadFile("https://api.coachapp.example/coach.php/Handle/upload", photo, null);
					 processUpBackData(res);
				} catch (Exception e) {
					e.printStackTrace();
					CustomProgress.DisMiss();
				}							
			}
		}.start();	
		
	}
	/**
	 * This runs on the upload's worker thread. Success is passed to the handler, so the filename
	 * is stored and the next step starts on the main thread.
	 */
	protected void processUpBackData(String res) {	
			try {
				JSONObject jsOb = new JSONObject(res);
				int code = jsOb.optInt("code");
				// Only code 0 moves the chain on to the next upload; any other code ends it with the
				// server's message.
				if(code==0){
					JSONObject obj = jsOb.optJSONObject("data");
					 Message msg = Message.obtain(handler, UPLOAD_IMG_DONE1, obj);  
					 msg.sendToTarget();
				}else{
					CustomProgress.DisMiss();
					Util.toast(context, jsOb.optString("codeMsg"), Toast.LENGTH_SHORT);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				CustomProgress.DisMiss();
			}						
		}
	/**
	 * 获取所有的数据，向服务器提交数据
	 */
	protected void getData() {
		new Thread() {
			@Override
			public void run() {
				// The form fields are read on the worker thread. The value of old_uniqie is sent
				// under the key "old_uniqid".
				HashMap<String, Object> coachData = new HashMap<String, Object>();
				coachData.put("mobile", mobile);
				coachData.put("old_uniqid", old_uniqie);
				coachData.put("old_verify", old_verify);
				coachData.put("name", et_name.getText().toString());
				coachData.put("school", et_school.getText().toString());
				coachData.put("certificate_front", cf);
				coachData.put("certificate_back", cb);
				coachData.put("idcard_front", idf);
				coachData.put("idcard_back", idb);
				// For "A-B", province is "A" and city is "B".
				String[] split = tv_province.getText().toString().split("-");
				coachData.put("province",split[0] );
				coachData.put("city", split[1]);
				// An empty response only closes the progress dialog. The user sees no message.
				String data = loadData("https://api.coachapp.example/coach.php/register2", coachData, null);
				if(!TextUtils.isEmpty(data)){
					processData(data);
				}else{
					CustomProgress.DisMiss();
				}
			}

		}.start();
	}
	/**
	 * 解析服务器返回的数据
	 * @param data
	 */
	private void processData(String data) {
		ResultInfo bean = GsonUtil.jsonToBean(data, ResultInfo.class);
		// Code 0 moves on to the next screen through the handler. Any other code shows the
		// server's codeMsg.
		if(bean.code == 0){
			handler.sendEmptyMessage(SUCCESS_TO_NEXT);
		}else{
			// This runs on the worker thread; Util.toast shows the Toast on the main thread.
			CustomProgress.DisMiss();
			Util.toast(context, bean.codeMsg, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * The handler is created with the activity, so its messages are handled on the main thread,
	 * where the views and the filename fields are used.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_IMG_DONE1:
				JSONObject jsOb = (JSONObject) msg.obj;
				// upload still holds the slot set just before this upload began, so the filename
				// goes to the matching field.
				if(upload == 1){
					cf = jsOb.optString("filename");
				}else if(upload == 2){
					cb = jsOb.optString("filename");
				}else if(upload == 3){
					idf = jsOb.optString("filename");
				}else if(upload == 4){
					idb = jsOb.optString("filename");
				}
				//下一步
				registerBefore();
				break;
			case SUCCESS_TO_NEXT:
				CustomProgress.DisMiss();
				// Register3Activity is started while this screen remains open.
				startActivity(new Intent(context, Register3Activity.class));
				break;

			default:
				break;
			}
		}
	};
	
}
