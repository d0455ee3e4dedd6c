/*
 * first step of changing the phone number: a code is sent to the stored number and checked before
 * moving on. The get-code button starts a 60-second countdown on mHandler and a worker thread that
 * posts the stored mobile to sendCode; processData hands the parsed reply back so mHandler keeps
 * its uniqid. The next button checks the typed code locally, then posts code and uniqid with the
 * token to editMobile1; on code 0 mHandler opens ChangePhoneActivity2 with both values and closes
 * this screen.
 */
package com.quavovik.coachcar.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.quavovik.coachcar.R;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.utils.Util;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhoneActivity extends WapperActivity {
    protected static final String TAG = "ChangePhoneActivity";
    protected static final int GET_VERIFY_DONE=1;
    protected static final int DONE_TO_NEXT=2;
    /**
     * created in initView and reused for each code request
     */
    private HashMap<String, Object> paramMap;
    /**
     * set on the main thread from the sendCode reply; needed by next() and passed on as old_uniqid
     */
    private String uniqid;
    private String mobile;
    /**
     * keeps the last non-empty text of the code field; clearing the field leaves the old value in
     * place
     */
    private String num="";
    private Button bt_getnum;
    /**
     * seconds left on the countdown, reset to 60 when it ends
     */
    private int time=60;
    protected static final int WAIT_ONE_MINUTE=0;
    private Handler mHandler=new Handler(){
        public void handleMessage(Message msg) {

            switch(msg.what)
            {
                case WAIT_ONE_MINUTE:
                    // one tick per second: on the click 60 becomes 59 at once, then one tick each
                    // second until 0, and the tick after that restores the button, about 60
                    // seconds in all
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
                    break;
                case GET_VERIFY_DONE:
                    JSONObject jsOb=(JSONObject) msg.obj;
                    // the reply carries uniqid inside its "data" object
                    uniqid=jsOb.optJSONObject("data").optString("uniqid");
                    break;
                case DONE_TO_NEXT:
                    Intent changePhone_intent=new Intent();
                    changePhone_intent.setClass(context, ChangePhoneActivity2.class);
                    changePhone_intent.putExtra("old_uniqid", uniqid);
                    changePhone_intent.putExtra("old_verify", num);
                    startActivity(changePhone_intent);
                    // closed so going back from the second step does not return here
                    finish();
                    break;
            }
        };
    };
    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.tv_back:
                finish();
                break;
            case R.id.bt_getnum:
                // the countdown starts at once and disables the button on this first tick, before
                // the request is sent
                mHandler.sendEmptyMessage(WAIT_ONE_MINUTE);
                new Thread(){
                    public void run() {
                        paramMap.clear();
                        paramMap.put("mobile", mobile);
                        String data;
                        if(paramMap!=null){
                            // the code request goes without a token
                            data = loadData("https://api.coachapp.example/coach.php/sendCode", paramMap, null);
                            Log.i(TAG, data+"ccccccccccccccc");
                            if(!TextUtils.isEmpty(data)){
                                processData(data);
                            }
                        }
                    };
                }.start();
                break;
            case R.id.tv_next:
                next();
                break;
        }
    }

    /**
     * runs on the worker thread; the reply is parsed by Gson to check the code, then again as a
     * JSONObject that mHandler reads; a nonzero code posts nothing
     */
    protected void processData(String data) {
        ResultInfo bean=GsonUtil.jsonToBean(data, ResultInfo.class);
        if(bean.code==0)
        {
            try {
                JSONObject jsOb=new JSONObject(data);
                int code=jsOb.optInt("code");

                if(code==0){
                    Message msg=Message.obtain(mHandler, GET_VERIFY_DONE,jsOb);
                    msg.sendToTarget();
                }else{
                    Util.toast(context, "获取验证码失败...", Toast.LENGTH_SHORT);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_change_phone1);
        paramMap=new HashMap<String, Object>();
        TextView tv_back=(TextView) findViewById(R.id.tv_back);
        TextView tv_next=(TextView) findViewById(R.id.tv_next);
        tv_back.setOnClickListener(this);
        tv_next.setOnClickListener(this);

        EditText et_confirm_num=(EditText) findViewById(R.id.et_confirm_num);
        bt_getnum=(Button)findViewById(R.id.bt_getnum);
        et_confirm_num.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                if(s.toString()!=null&&!"".equals(s.toString())){
                    num=s.toString();
                }
            }
        });

        // number stored under "mobile" in shared preferences; null if none is stored
        mobile=sp.getString("mobile", null);
        bt_getnum.setOnClickListener(this);
    }

    private void next() {
        // exactly four characters after trimming, so " 1234 " passes and "123" does not
        if(num.trim().length()!=4)
        {
            Toast.makeText(context, "请检查验证码...", Toast.LENGTH_SHORT).show();
        }
        else
        {
            new Thread(){
                public void run() {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("verify", num);
                    params.put("uniqid", uniqid);

                    String data=loadData("https://api.coachapp.example/coach.php/Coach/editMobile1", params, token);
                    ResultInfo bean=GsonUtil.jsonToBean(data, ResultInfo.class);
                    if(bean==null) return;
                    if(bean.code==0)
                    {
                        // 0 moves to the second step, 502 asks the user to request a code first,
                        // other codes show the server's message; a null parse drops the reply
                        mHandler.sendEmptyMessage(DONE_TO_NEXT);
                    }else if(502==bean.code)
                    {
                        Util.toast(context, "请获取验证码", Toast.LENGTH_SHORT);
                    }else{
                        Util.toast(context, bean.codeMsg, Toast.LENGTH_SHORT);
                    }
                };
            }.start();
        }
    }
    /**
     * same label on start and end so the analytics can pair them
     */
    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "修改手机号码");
    }
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "修改手机号码");
    }
}
