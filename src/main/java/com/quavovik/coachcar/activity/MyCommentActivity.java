/*
 * Lists the comments a coach has received, with pull-to-refresh and load-more. The overall grade
 * and comment total come from intent extras, and the list itself is fetched from the comment
 * endpoint on a worker thread. Each result or failure is posted to mHandler, which updates the
 * adapter and ends the refresh or load-more indicator with a status code. isRefresh tells the
 * handler whether a full load came from a pull gesture. Load-more asks for the next batch by
 * sending the number of comments already shown as the offset.
 */
package com.quavovik.coachcar.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.quavovik.coachcar.R;
import com.quavovik.coachcar.adapter.CommentAdapter;
import com.quavovik.coachcar.domain.MyComment;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.net.NetUtils;
import com.quavovik.coachcar.pullview.PullToRefreshLayout;
import com.quavovik.coachcar.pullview.PullToRefreshLayout.OnRefreshListener;
import com.quavovik.coachcar.pullview.PullableListView;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.utils.ResolveDataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCommentActivity extends WapperActivity implements OnRefreshListener {

	private List<MyComment> commentData;
	private CommentAdapter commentAdapter;
	private PullableListView lv_comments;
	private TextView comment_count;
	private RatingBar rb_comment;
	private RelativeLayout rl_loading;
	private PullToRefreshLayout pulltoRefreshLayout;
	/**
	 * False for the initial load, so the handler does not finish a pull that never started;
	 * onRefresh sets it to true, and nothing resets it afterwards.
	 */
	private boolean isRefresh;
	private RelativeLayout no_data;
	private static final int NO_COMMENT_DATA = 2;
	private static final int GET_COMMENT_DONE = 1;
	private static final int FAIL_TO_REFRESH = 3;
	private static final int FAIL_TO_LOAD_MORE = 4;
	private static final int GET_MORE_COMMENT_DONE = 5;
	private static final int NO_MORE_DATA = 6;
	private static final String TAG = "MyCommentActivity";
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_COMMENT_DONE:
				commentData.clear();
				// A full load replaces the list and builds a new adapter around it, which discards
				// any comments that load-more had appended.
				commentData = (List<MyComment>) msg.obj;
				commentAdapter = new CommentAdapter(context, commentData);
				lv_comments.setAdapter(commentAdapter);
				rl_loading.setVisibility(View.GONE);
				no_data.setVisibility(View.GONE);
				commentAdapter.notifyDataSetChanged();
				if (isRefresh) {
					// Success paths pass 0, failure paths pass 1, and the no-more-data path passes
					// 2 to loadmoreFinish.
					pulltoRefreshLayout.refreshFinish(0);
				}
				break;
			case NO_COMMENT_DATA:
				rl_loading.setVisibility(View.GONE);
				no_data.setVisibility(View.VISIBLE);
				if (isRefresh) {
					pulltoRefreshLayout.refreshFinish(0);
				}
				break;
			case FAIL_TO_REFRESH:
				pulltoRefreshLayout.refreshFinish(1);
				break;
			case FAIL_TO_LOAD_MORE:
				pulltoRefreshLayout.loadmoreFinish(1);
				break;
			case GET_MORE_COMMENT_DONE:
				// 添加数据
				commentData.addAll((List<MyComment>) msg.obj);
				if (commentAdapter != null) {
					commentAdapter.notifyDataSetChanged();
				}
				pulltoRefreshLayout.loadmoreFinish(0);
				break;
			case NO_MORE_DATA:
				pulltoRefreshLayout.loadmoreFinish(2);
				break;
			}
		}
	};
	private TextView tv_back;

	@Override
	public void initView() {
		setContentView(R.layout.mycomment);
		// 设置状态栏颜色
		mTintManager.setStatusBarTintEnabled(true);
		mTintManager.setStatusBarTintResource(R.color.my_comment_title_color);
		// 初始化数据
		commentData = new ArrayList<MyComment>();
		// 获取传递过来的总体评价数据和评价总数
		int grade = getIntent().getIntExtra("grade", 10);
		int commenttotal = getIntent().getIntExtra("commenttotal", 0);
		initWidget();
		// Set before initData so that the first response does not call refreshFinish.
		isRefresh = false;
		// 获取评论数据
		initData();
		// 设置刷新监听
		pulltoRefreshLayout.setOnRefreshListener(this);
		// 设置点击返回按钮
		tv_back.setOnClickListener(this);
		// 设置星级
		rb_comment.setRating(grade / (2f));
		// 设置评论总数
		comment_count.setText("总共收到" + commenttotal + "个评价");
	}

	/**
	 * 初始化组件
	 */
	private void initWidget() {
		pulltoRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		comment_count = (TextView) findViewById(R.id.comment_count);
		rb_comment = (RatingBar) findViewById(R.id.rb_comment);
		rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
		no_data = (RelativeLayout) findViewById(R.id.no_data);
		lv_comments = (PullableListView) findViewById(R.id.lv_comments);
		tv_back = (TextView) findViewById(R.id.tv_back);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		getComment();
	}

	/**
	 * 点击事件的处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		}
	}

	/**
	 * 获取评论信息
	 */
	private void getComment() {
		new Thread() {
			public void run() {
				// With no token, nothing is requested and no message is posted.
				if (!TextUtils.isEmpty(token)) {
					String data = loadData("https://api.coachapp.example/coach.php/Coach/comment", null, token);
					if (!TextUtils.isEmpty(data)) {
						processData(data);
					} else {
						// An empty body also ends the pull indicator with the failure code.
						mHandler.sendEmptyMessage(FAIL_TO_REFRESH);
					}
				}
			}
		}.start();
	}

	/**
	 * 获取更多的数据
	 */
	private void getMoreComment(final HashMap<String, Object> parmas) {
		new Thread() {
			public void run() {
				if (!TextUtils.isEmpty(token)) {
					String data = loadData("https://api.coachapp.example/coach.php/Coach/comment", parmas, token);
					if (!TextUtils.isEmpty(data)) {
						processMoreData(data);
					} else {
						mHandler.sendEmptyMessage(FAIL_TO_LOAD_MORE);
					}
				}
			}
		}.start();
	}

	/**
	 * A non-zero result code is read as the end of the comments rather than as an error.
	 */
	protected void processMoreData(String data) {
		ResultInfo bean = GsonUtil.jsonToBean(data, ResultInfo.class);
		if (bean.code == 0) {
			try {
				JSONObject jo = new JSONObject(data);
				JSONArray moreArray = jo.optJSONArray("data");
				// 解析更多的评论数据
				List<MyComment> moreCommentList = ResolveDataUtils.getMyComment(moreArray);
				// 通知更新
				Message msg = Message.obtain(mHandler, GET_MORE_COMMENT_DONE, moreCommentList);
				msg.sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			mHandler.sendEmptyMessage(NO_MORE_DATA);
		}
	}

	/**
	 * A non-zero result code shows the no-data view instead of the list.
	 */
	protected void processData(String data) {
		ResultInfo bean = GsonUtil.jsonToBean(data, ResultInfo.class);
		if (bean.code == 0) {
			try {
				JSONObject jo = new JSONObject(data);
				JSONArray jsonArray = jo.optJSONArray("data");
				// 解析成功
				List<MyComment> myCommentList = ResolveDataUtils.getMyComment(jsonArray);
				Message msg = Message.obtain(mHandler, GET_COMMENT_DONE, myCommentList);
				msg.sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			mHandler.sendEmptyMessage(NO_COMMENT_DATA);
		}
	}

	/**
	 * 刷新评论信息
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Checks connectivity first, so an offline refresh fails at once without starting a
		// thread.
		if (NetUtils.isConnect(context)) {
			isRefresh = true;
			initData();
		} else {
			mHandler.sendEmptyMessage(FAIL_TO_REFRESH);
		}
	}

	/**
	 * 加载更多数据
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		HashMap<String, Object> parmas = new HashMap<>();
		if (NetUtils.isConnect(context)) {
			// 初始化offset的值
			if(commentData.isEmpty()){
				parmas.put("offset", 10);
			}else{
				parmas.put("offset", commentData.size());
			}
			// 获取数据
			getMoreComment(parmas);
		} else {
			mHandler.sendEmptyMessage(FAIL_TO_LOAD_MORE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page statistics start here and end in onPause under the same name.
		StatService.onPageStart(this, "我的评价");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "我的评价");
	}

}
