/*
 * Wraps one pullable child and turns vertical drags at its ends into a pull. dispatchTouchEvent
 * tracks the finger into offset, and onLayout shifts the child and the two label views by that
 * offset. The state runs from IDLE to BUSY when a release past threshold calls the listener. It
 * moves to DONE when refreshFinish or loadmoreFinish shows the result, and returns to IDLE with
 * offset 0 one second later. Moves are ignored outside IDLE, so the child stays held at the
 * threshold while the work runs.
 */
package com.quavovik.coachcar.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的布局。唯一的子 View（实现 Pullable）在顶部时下拉超过阈值松手回调 onRefresh，
 * 在底部时上拉超过阈值松手回调 onLoadMore；refreshFinish/loadmoreFinish 显示结果后收回。
 */
public class PullToRefreshLayout extends FrameLayout {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	/**
	 * Only IDLE accepts pulls, and finish acts only in BUSY, so a second finish call, or one made
	 * with no pull running, is ignored.
	 */
	private static final int IDLE = 0, BUSY = 1, DONE = 2;
	private OnRefreshListener listener;
	private Pullable pullable;
	private TextView head, foot;
	private final int threshold;
	private float lastY, offset; // offset > 0 下拉，< 0 上拉
	private int state = IDLE;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This is 60 dp in pixels, e.g. 120 at density 2, and it is both the label height and the
		// distance offset must reach.
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The first child must implement Pullable and be a View; the labels are added after it, so
		// it stays child 0.
		pullable = (Pullable) getChildAt(0);
		head = addText("下拉刷新");
		foot = addText("上拉加载更多");
	}

	private TextView addText(String text) {
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setText(text);
		addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, threshold));
		return tv;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** 0 刷新成功，1 刷新失败 */
	public void refreshFinish(int refreshResult) {
		finish(head, refreshResult == 0 ? "刷新成功" : "刷新失败");
	}

	/** 0 加载成功，1 加载失败，2 没有更多数据 */
	public void loadmoreFinish(int loadmoreResult) {
		finish(foot, loadmoreResult == 0 ? "加载成功" : loadmoreResult == 1 ? "加载失败" : "没有更多数据");
	}

	private void finish(TextView tv, String text) {
		if (state != BUSY) {
			return;
		}
		state = DONE;
		tv.setText(text);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				offset = 0;
				state = IDLE;
				requestLayout();
			}
		}, 1000);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Halving the finger's travel makes the pull lag behind it: at density 2 the finger
			// moves 240 px to reach the 120 px threshold.
			float dy = (ev.getY() - lastY) / 2;
			lastY = ev.getY();
			if (state != IDLE) {
				break;
			}
			// A pull already under way keeps going even if the child has scrolled; a new one
			// starts only in a direction the child's end allows. Clamping at zero stops a pull
			// that is dragged back at rest: offset 10 with dy -30 gives 0, and only a later move
			// can start the opposite pull.
			if (offset > 0 || offset == 0 && dy > 0 && pullable.canPullDown()) {
				offset = Math.max(0, offset + dy);
			} else if (offset < 0 || offset == 0 && dy < 0 && pullable.canPullUp()) {
				offset = Math.min(0, offset + dy);
			} else {
				break;
			}
			head.setText(offset >= threshold ? "释放立即刷新" : "下拉刷新");
			foot.setText(-offset >= threshold ? "释放立即加载" : "上拉加载更多");
			requestLayout();
			// 拉动时子 View 不滚动也不响应点击
			ev.setAction(MotionEvent.ACTION_CANCEL);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release with no pull, or one during BUSY or DONE, changes nothing.
			if (state != IDLE || offset == 0) {
				break;
			}
			if (offset >= threshold) {
				state = BUSY;
				// Holding offset at the threshold keeps the whole label on screen while the
				// listener's work runs; the listener must already be set by this point.
				offset = threshold;
				head.setText("正在刷新...");
				listener.onRefresh(this);
			} else if (-offset >= threshold) {
				state = BUSY;
				offset = -threshold;
				foot.setText("正在加载...");
				listener.onLoadMore(this);
			} else {
				// Short of the threshold, the pull springs back.
				offset = 0;
			}
			requestLayout();
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// FrameLayout places every child first; the lines below then move the content and the
		// labels by the integer part of offset.
		super.onLayout(changed, left, top, right, bottom);
		int y = (int) offset;
		View content = (View) pullable;
		content.layout(content.getLeft(), content.getTop() + y, content.getRight(), content.getBottom() + y);
		// At rest the head sits just above the top edge and slides down into view as offset grows;
		// the foot mirrors it below the bottom edge.
		head.layout(0, y - threshold, getWidth(), y);
		foot.layout(0, getHeight() + y, getWidth(), getHeight() + y + threshold);
	}
}
