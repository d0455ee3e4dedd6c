/*
 * second step of changing the phone number: sends a code to the new number, then submits both
 * steps' proofs and logs the user out. The get-code button checks the new number's length, posts
 * it to sendCode on a worker thread and starts the countdown; processData1 stores the returned
 * uniqid in paramMap. Confirm adds the first step's uniqid and code plus the new number and its
 * code to that same map and posts it with the token to editMobile2. On code 0, processData clears
 * the stored credentials and opens the login screen.
 */
package com.quavovik.coachcar.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavovik.coachcar.R;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.net.ConnectNetUtils;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.utils.Util;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhoneActivity2 extends WapperActivity {
    protected static final String TAG = "ChangePhoneActivity2";
    /**
     * both hold the last non-empty text of their fields; clearing a field keeps the old value
     */
    private String new_phone_num="";
    private String confirm_num="";
    private String old_uniqid;
    private String old_verify;

    /**
     * shared by both requests: processData1 leaves only "uniqid" in it and next adds four more
     * keys, so if no code was requested first "uniqid" is absent
     */
    private HashMap<String, Object> paramMap;
    private Button bt_getnum;
    private int time=60;
    protected static final int WAIT_ONE_MINUTE=0;
    /**
     * msg.what is not checked, so every message is a countdown tick
     */
    private Handler mHandler=new Handler()
    {
        public void handleMessage(Message msg) {

            if(time>0)
            {
                time--;
                bt_getnum.setText(time+"s后重新获取");
                bt_getnum.setBackgroundResource(R.drawable.bt_wait_one_minute);
                bt_getnum.setClickable(false);
                sendEmptyMessageDelayed(WAIT_ONE_MINUTE, 1000);
            }
            else
            {
                time=60;
                bt_getnum.setClickable(true);
                bt_getnum.setText("点击获取验证码");
                bt_getnum.setBackgroundResource(R.drawable.bt_click_one_minute);
            }
        };
    };
    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.tv_back:
                this.finish();
                break;
            case R.id.tv_confirm:
                next();
                break;
            case R.id.bt_getnum:
                // exactly 11 characters after trimming; otherwise only a toast is shown
                if(new_phone_num.trim().length()!=11)
                {
                    Toast.makeText(context, "手机号码有误，请检查后重新输入", Toast.LENGTH_SHORT).show();
                }else{
                    new Thread(){
                        public void run() {
                            // local map, so the shared paramMap is untouched by this request
                            HashMap<String, Object> paramMap=new HashMap<String, Object>();
                            paramMap.put("mobile", new_phone_num);
                            String data;
                            data = ConnectNetUtils.postData("https://api.coachapp.example/coach.php/sendCode", paramMap, null);
                            if(data!=null){
                                processData1(data);
                            }
                        };
                    }.start();
                    // the first tick comes one second after the click and only then disables the
                    // button; the countdown then runs as in the first step
                    mHandler.sendEmptyMessageDelayed(WAIT_ONE_MINUTE, 1000);
                }
                break;
        }
    }
    /**
     * runs on the worker thread; a nonzero code leaves paramMap unchanged
     */
    protected void processData1(String data) {
        try {
            JSONObject jsOb=new JSONObject(data);
            int code=jsOb.optInt("code");
            if(code==0){
                // clears fields an earlier confirm may have added; next() puts them back each time
                paramMap.clear();
                String uniqid=jsOb.optJSONObject("data").optString("uniqid");
                paramMap.put("uniqid", uniqid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * runs on the worker thread started by next(); a null parse drops the reply and a nonzero code
     * shows the server's message
     */
    protected void processData(String data) {
        ResultInfo bean=GsonUtil.jsonToBean(data, ResultInfo.class);
        if(bean==null) return;
        if(bean.code==0)
        {
            Util.toast(context, "修改手机号码"+bean.codeMsg, Toast.LENGTH_SHORT);
            // three separate commits clear the stored password, phone and token, so the login
            // screen starts without them
            sp.edit().putString("password", null).commit();
            sp.edit().putString("phone", null).commit();
            sp.edit().putString("TOKEN", null).commit();
            // finish only marks the screen for closing, so the following startActivity still runs
            finish();
            startActivity(new Intent(context,LogInActivity.class));
        }else{
            Util.toast(context, bean.codeMsg, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_change_phone2);
        paramMap=new HashMap<String, Object>();
        // values carried over from ChangePhoneActivity's step
        old_uniqid=getIntent().getStringExtra("old_uniqid");
        old_verify=getIntent().getStringExtra("old_verify");
        EditText new_phone=(EditText) findViewById(R.id.new_phone);
        EditText et_confirm_num=(EditText) findViewById(R.id.et_confirm_num);
        TextView tv_back=(TextView) findViewById(R.id.tv_back);
        TextView tv_confirm=(TextView) findViewById(R.id.tv_confirm);

        tv_back.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        bt_getnum = (Button) findViewById(R.id.bt_getnum);

        new_phone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                if(s.toString()!=null&&!"".equals(s.toString())){
                    new_phone_num=s.toString();
                }
            }
        });
        et_confirm_num.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.toString()!=null&&!"".equals(s.toString())){
                    confirm_num=s.toString();
                }
            }
        });
        bt_getnum.setOnClickListener(this);
    }

    private void next() {
        // put on the main thread before the worker starts; repeated taps overwrite the same keys
        paramMap.put("old_uniqid", old_uniqid);
        paramMap.put("old_verify", old_verify);
        paramMap.put("new_mobile", new_phone_num);
        paramMap.put("verify", confirm_num);

        new Thread(){
            public void run() {
                String data;
                // without a token nothing is sent
                if(!TextUtils.isEmpty(token))
                {
                    if(paramMap!=null)
                    {
                        data = ConnectNetUtils.postData("https://api.coachapp.example/coach.php/Coach/editMobile2", paramMap, token);
                        if(data!=null)
                        {
                            processData(data);
                        }
                    }
                }
            };
        }.start();
    }
}
