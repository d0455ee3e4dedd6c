/*
 * Plain holder for one row's layouts, text views and marker views, with package-private fields and
 * no logic of its own.
 */
package com.quavovik.coachcar.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class ViewHodler {
		LinearLayout ll_bg;
		LinearLayout ll_order;
		TextView tv_time;
		TextView tv_add;
		TextView tv_state;
		TextView tv_name;
		TextView tv_subject;
		TextView tv_calendar_content;
		View vsub2;
		View vsub3;
		View v_line;
		View sub2all;
		View sub3all;

	}
