/*
 * shows one calendar entry passed in by the caller and lets the user delete it. initView reads the
 * id, content, time and date extras and fills the views; onClick handles back and delete, where
 * delete opens a confirmation dialog repeating the content. Confirming runs deleteCalender on a
 * worker thread, which posts the id with the token and closes the screen when the server answers
 * code 0.
 */
package com.quavovik.coachcar.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.quavovik.coachcar.R;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.utils.DateFormatUtil;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.utils.Util;

import java.util.HashMap;

public class CalenderConentActivity extends WapperActivity {
    private static final String TAG = "CalenderConentActivity";
    /**
     * -1 when the caller passed no "cid"; sent as-is in the delete request
     */
    private int cid;
    private String content;

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_delete:
                // inflated without a parent so the layout becomes the dialog's whole content
                View v1=getLayoutInflater().inflate(R.layout.layout_delete_calendar_dialog, null);
                AlertDialog.Builder builder=new AlertDialog.Builder(this);
                final AlertDialog dialog=builder.create();
                // zero spacing on all four sides so the custom layout fills the dialog without the
                // default inset
                dialog.setView(v1, 0, 0, 0, 0);
                dialog.show();
                TextView tv_content=(TextView) v1.findViewById(R.id.calendar_content);
                tv_content.setText(content);

                TextView cancel=(TextView) v1.findViewById(R.id.cancel);
                TextView confirm=(TextView) v1.findViewById(R.id.confirm);

                cancel.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                confirm.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        // cancel closes only the dialog; confirm sends the request, and success
                        // closes the whole screen
                        deleteCalender();
                    }
                });
                break;
        }
    }

    private void deleteCalender() {
        new Thread(){
            public void run() {
                HashMap<String, Object> paramsData = new HashMap<String, Object>();
                paramsData.put("cid", cid);
                String back=loadData("https://api.coachapp.example/coach.php/Order/calendar_delete", paramsData, token);

                ResultInfo bean=GsonUtil.jsonToBean(back, ResultInfo.class);
                // a null bean covers an unparsable or empty reply; any nonzero code leaves the
                // screen as it is with no message
                if(bean!=null&&bean.code==0)
                {
                    Util.toast(context, "删除成功", Toast.LENGTH_SHORT);
                    finish();
                }
            };
        }.start();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_calender_content);
        cid=getIntent().getIntExtra("cid", -1);
        content=getIntent().getStringExtra("content");
        String time=getIntent().getStringExtra("time");
        // -10 when the extra is missing; passed straight to formatYearMD
        int date=getIntent().getIntExtra("date", -10);

        TextView tv_back=(TextView) findViewById(R.id.tv_back);
        TextView tv_delete=(TextView) findViewById(R.id.tv_delete);

        TextView tv_content=(TextView) findViewById(R.id.tv_calendar_content);
        TextView tv_date=(TextView) findViewById(R.id.tv_date);
        TextView tv_time=(TextView) findViewById(R.id.tv_time);

        tv_time.setText(time);
        tv_date.setText(DateFormatUtil.formatYearMD(date));
        tv_content.setText(content);

        // both views share this activity's onClick, which branches on the view id
        tv_back.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "日程详情");
    }
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "日程详情");
    }

}
