/*
 * lets the user pick one of two categories and returns it to the caller. Every tap sets result
 * code 110; tapping a row also adds "category_choice" as 1 or 2, while back returns without it.
 */
package com.quavovik.coachcar.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.quavovik.coachcar.R;

public class CategoryActivity extends WapperActivity {
    /**
     * -1 until a row is tapped; only 1 or 2 ever reaches the result
     */
    private int category=-1;
    /**
     * iv2 and iv3 mark the selected row, for rl_c1 and rl_c2 in that order
     */
    private ImageView iv2;
    private ImageView iv3;
    @Override
    public void initView() {
        setContentView(R.layout.activity_choice_category);
        RelativeLayout category1=(RelativeLayout) findViewById(R.id.rl_c1);
        RelativeLayout category2=(RelativeLayout) findViewById(R.id.rl_c2);
        TextView tv_back=(TextView) findViewById(R.id.tv_back);
        iv2=(ImageView) findViewById(R.id.iv2);
        iv3=(ImageView) findViewById(R.id.iv3);
        category1.setOnClickListener(this);
        category2.setOnClickListener(this);
        tv_back.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // set before the switch so each path, back included, returns 110
        Intent intent=new Intent();
        // extras put below still reach the caller, since the same Intent object is the result
        setResult(110,intent);
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.rl_c1:
                // swap the markers; the screen finishes right after, so the change shows only
                // briefly
                iv2.setBackgroundResource(R.drawable.is_choosed);
                iv3.setBackgroundResource(R.drawable.is_default);
                category = 1;
                intent.putExtra("category_choice", category);
                finish();
                break;
            case R.id.rl_c2:
                iv3.setBackgroundResource(R.drawable.is_choosed);
                iv2.setBackgroundResource(R.drawable.is_default);
                category = 2;
                intent.putExtra("category_choice", category);
                finish();
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "课程选择");
    }
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "课程选择");
    }
}
