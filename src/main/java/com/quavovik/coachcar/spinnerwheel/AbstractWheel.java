package com.quavovik.coachcar.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.quavovik.coachcar.spinnerwheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of the adapter's items with the current one in the middle. A drag or fling moves the
 * items, the wheel then settles on one, and each change of the current item is passed to the
 * changing listeners. Subclasses measure the items and place them along their axis.
 */
public abstract class AbstractWheel extends ViewGroup {
	protected WheelViewAdapter viewAdapter;
	protected int currentItem;
	/** Pixels by which the items stand moved from where the current item is centred. */
	protected int scrollingOffset;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private int lastScrollPos;
	/** One animation frame of a fling or of settling. */
	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				int pos = scroller.getCurrY();
				moveItems(pos - lastScrollPos);
				lastScrollPos = pos;
				if (scroller.isFinished()) {
					settle();
				} else {
					postOnAnimation(this);
				}
			}
		}
	};

	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				moveItems((int) -pickAxis(dx, dy));
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				int size = getItemDimension();
				lastScrollPos = 0;
				scroller.fling(0, 0, 0, (int) pickAxis(vx, vy), 0, 0,
						-((itemsCount() - 1 - currentItem) * size + scrollingOffset),
						currentItem * size - scrollingOffset);
				animateScroll();
				return true;
			}
		});
	}

	/** Item size along the wheel's axis, in pixels. */
	protected abstract int getItemDimension();

	/** The component of (x, y) along the wheel's axis. */
	protected abstract float pickAxis(float x, float y);

	/** Places the items for currentItem and scrollingOffset. */
	protected abstract void layoutItems();

	/**
	 * Shows the items of this adapter, keeping the current item when the adapter has it.
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		scroller.forceFinished(true);
		scrollingOffset = 0;
		removeAllViewsInLayout();
		int count = itemsCount();
		for (int i = 0; i < count; i++) {
			View item = adapter.getItem(i, null, this);
			LayoutParams params = item.getLayoutParams();
			addViewInLayout(item, -1, params != null ? params : generateDefaultLayoutParams(), true);
		}
		currentItem = Math.max(0, Math.min(currentItem, count - 1));
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Centres the item (kept within the adapter's range) at once.
	 */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		scroller.forceFinished(true);
		scrollingOffset = 0;
		changeCurrentItem(Math.max(0, Math.min(index, count - 1)));
		layoutItems();
		invalidate();
	}

	private int itemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private void changeCurrentItem(int index) {
		int old = currentItem;
		if (index != old) {
			currentItem = index;
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, index);
			}
		}
	}

	/** Moves the items by delta pixels; the item nearest the middle becomes the current one. */
	private void moveItems(int delta) {
		int size = getItemDimension();
		int count = itemsCount();
		if (size == 0 || count == 0) {
			return;
		}
		scrollingOffset += delta;
		int item = currentItem - Math.round((float) scrollingOffset / size);
		item = Math.max(0, Math.min(item, count - 1));
		scrollingOffset -= (currentItem - item) * size;
		scrollingOffset = Math.max(-size / 2, Math.min(size / 2, scrollingOffset));
		changeCurrentItem(item);
		layoutItems();
		invalidate();
	}

	/** Scrolls the current item back to the middle. */
	private void settle() {
		if (scrollingOffset != 0) {
			lastScrollPos = 0;
			scroller.startScroll(0, 0, 0, -scrollingOffset, 300);
			animateScroll();
		}
	}

	private void animateScroll() {
		removeCallbacks(scrollStep);
		postOnAnimation(scrollStep);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (itemsCount() == 0) {
			return false;
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			settle();
		}
		return true;
	}
}
