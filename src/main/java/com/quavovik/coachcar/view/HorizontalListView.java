/*
 * Shows every adapter item as a child, laid side by side, and scrolls the row with scrollTo. The
 * data observer only marks dataChanged; the next measure refetches the children, and layout places
 * them and computes maxScroll. Every scroll, whether drag or fling, stays between 0 and maxScroll.
 * All touches go to one GestureDetector, which scrolls, flings and turns a tap into
 * performItemClick.
 */
package com.quavovik.coachcar.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * A list laid out left to right: it shows all the adapter's views in a row, scrolls on a
 * horizontal drag or fling, and a tap on an item calls the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	/**
	 * Set by the observer and cleared by fillItems, so children are rebuilt only during measure.
	 */
	private boolean dataChanged;
	/**
	 * This is the largest allowed scrollX, set in onLayout.
	 */
	private int maxScroll;
	private final OverScroller scroller;
	private final GestureDetector gestureDetector;
	/** One animation frame of a fling. */
	private final Runnable flingStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				// The fling was bounded to 0..maxScroll, so no clamp is needed on each frame.
				scrollTo(scroller.getCurrX(), 0);
				postOnAnimation(this);
			}
		}
	};
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new OverScroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// The gesture is taken from the parent only when it is mostly horizontal, so a
				// vertical parent keeps vertical drags.
				if (Math.abs(dx) > Math.abs(dy)) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// dx is the previous finger x minus the current one, so dragging left increases
				// scrollX.
				scrollTo(clamp(getScrollX() + (int) dx), 0);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// The velocity is negated for the same reason: a fling to the left moves the row
				// toward larger scrollX.
				scroller.fling(getScrollX(), 0, (int) -vx, 0, 0, maxScroll, 0, 0);
				removeCallbacks(flingStep);
				postOnAnimation(flingStep);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Children are laid out in content coordinates, so the tap's x gets scrollX added;
				// a child's index equals its adapter position.
				int x = (int) e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						performItemClick(child, i, adapter.getItemId(i));
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// Old children are dropped and the scroll reset before the change is marked, so the next
		// measure builds the row from the new adapter.
		removeAllViewsInLayout();
		scrollTo(0, 0);
		observer.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/** Gets every item's view from the adapter, handing it the old one of that position. */
	private void fillItems() {
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			// The old child at the same index is offered for reuse; a different returned view
			// replaces it.
			View old = i < getChildCount() ? getChildAt(i) : null;
			View view = adapter.getView(i, old, this);
			if (view != old) {
				if (old != null) {
					removeViewInLayout(old);
				}
				LayoutParams params = view.getLayoutParams();
				addViewInLayout(view, i, params != null ? params : generateDefaultLayoutParams(), true);
			}
		}
		// When the data shrank, the children beyond the new count are removed.
		while (getChildCount() > count) {
			removeViewInLayout(getChildAt(count));
		}
		dataChanged = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (dataChanged) {
			fillItems();
		}
		int padding = getPaddingTop() + getPaddingBottom();
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		// Children take their natural width and at most the inner height, unless the parent leaves
		// the height open.
		int childHeightSpec = MeasureSpec.makeMeasureSpec(
				Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - padding),
				mode == MeasureSpec.UNSPECIFIED ? mode : MeasureSpec.AT_MOST);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		// The width is whatever the parent offers; the height is the tallest child plus padding.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height + padding, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each child is measured again at the full inner height so all items are equally tall.
			child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + height);
			x += child.getMeasuredWidth();
		}
		// Three 150 px items with 10 px padding each side in a 300 px view end at 470, so
		// maxScroll is 170.
		maxScroll = Math.max(0, x + getPaddingRight() - getWidth());
		// Keeps scrollX valid when the row has become shorter.
		scrollTo(clamp(getScrollX()), 0);
	}

	private int clamp(int scrollX) {
		return Math.max(0, Math.min(maxScroll, scrollX));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		// Children never receive touches; returning true keeps the event stream coming here.
		return true;
	}
}
