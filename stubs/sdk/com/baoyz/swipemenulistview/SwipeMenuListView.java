// Stand-in for the SwipeMenuListView widget: a ListView whose rows, dragged left, show the menu
// that the SwipeMenuCreator made for them. Each row the adapter gives is put in a Row, with the
// menu laid out to its right; a horizontal drag scrolls the Row.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {
	public interface OnMenuItemClickListener {
		/** Returns false to close the menu. */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	private SwipeMenuCreator creator;
	private OnMenuItemClickListener menuListener;
	private OnSwipeListener swipeListener;
	private final int slop;
	private float downX, downY;
	private int downPosition, startScroll;
	private Row row, open;
	private boolean swiping;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		this.creator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		menuListener = listener;
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		swipeListener = listener;
	}

	@Override
	public void setAdapter(final ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new BaseAdapter() {
			public int getCount() {
				return adapter.getCount();
			}

			public Object getItem(int position) {
				return adapter.getItem(position);
			}

			public long getItemId(int position) {
				return adapter.getItemId(position);
			}

			public boolean hasStableIds() {
				return adapter.hasStableIds();
			}

			public boolean areAllItemsEnabled() {
				return adapter.areAllItemsEnabled();
			}

			public boolean isEnabled(int position) {
				return adapter.isEnabled(position);
			}

			public int getViewTypeCount() {
				return adapter.getViewTypeCount();
			}

			public int getItemViewType(int position) {
				return adapter.getItemViewType(position);
			}

			public void registerDataSetObserver(DataSetObserver observer) {
				adapter.registerDataSetObserver(observer);
			}

			public void unregisterDataSetObserver(DataSetObserver observer) {
				adapter.unregisterDataSetObserver(observer);
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				Row r = convertView instanceof Row ? (Row) convertView : new Row(getContext());
				r.setContent(adapter.getView(position, r.content, parent));
				r.position = position;
				r.scrollTo(0, 0);
				if (r.menu == null && creator != null)
					r.setMenu();
				return r;
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return swipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return swipe(ev) || super.onTouchEvent(ev);
	}

	/** Follows a horizontal drag on a row with a menu; true while it takes the touch. */
	private boolean swipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			downPosition = pointToPosition((int) downX, (int) downY);
			View v = downPosition == INVALID_POSITION ? null : getChildAt(downPosition - getFirstVisiblePosition());
			row = v instanceof Row ? (Row) v : null;
			if (open != null && open != row)
				open.scrollTo(0, 0);
			startScroll = row == null ? 0 : row.getScrollX();
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			float dy = Math.abs(ev.getY() - downY);
			if (!swiping) {
				if (dy > slop && dy > Math.abs(dx))
					row = null; // a vertical drag: the list scrolls, the row stays
				if (row == null || row.menuView.getChildCount() == 0 || Math.abs(dx) < slop)
					return false;
				swiping = true;
				if (swipeListener != null)
					swipeListener.onSwipeStart(downPosition);
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			row.scrollTo((int) Math.max(0, Math.min(row.menuView.getWidth(), startScroll - dx)), 0);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!swiping)
				return false;
			swiping = false;
			boolean show = row.getScrollX() > row.menuView.getWidth() / 2;
			// The row jumps straight to fully open or fully shut, whereas the library's rows slide
			// there in an animation.
			row.scrollTo(show ? row.menuView.getWidth() : 0, 0);
			open = show ? row : null;
			if (swipeListener != null)
				swipeListener.onSwipeEnd(downPosition);
			return true;
		}
		return false;
	}

	/** A row of the list: the adapter's view at full width, the menu to its right. */
	private class Row extends ViewGroup {
		View content;
		final LinearLayout menuView;
		SwipeMenu menu;
		int position;

		Row(Context context) {
			super(context);
			menuView = new LinearLayout(context);
			addView(menuView);
		}

		void setContent(View view) {
			if (view != content) {
				if (content != null)
					removeView(content);
				content = view;
				addView(view, 0);
			}
		}

		void setMenu() {
			menu = new SwipeMenu();
			creator.create(menu);
			for (int i = 0; i < menu.items.size(); i++) {
				SwipeMenuItem item = menu.items.get(i);
				ImageView button = new ImageView(getContext());
				button.setBackground(item.background);
				if (item.icon != 0)
					button.setImageResource(item.icon);
				button.setScaleType(ImageView.ScaleType.CENTER);
				final int index = i;
				button.setOnClickListener(b -> {
					if (menuListener == null || !menuListener.onMenuItemClick(position, menu, index))
						scrollTo(0, 0);
				});
				// Each menu button shows only its background and icon, while the library's items
				// can also carry a title.
				menuView.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
			}
		}

		@Override
		protected void onMeasure(int widthSpec, int heightSpec) {
			int width = MeasureSpec.getSize(widthSpec);
			LayoutParams lp = content.getLayoutParams();
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					getChildMeasureSpec(heightSpec, 0, lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
			int height = content.getMeasuredHeight();
			menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			content.layout(0, 0, r - l, content.getMeasuredHeight());
			menuView.layout(r - l, 0, r - l + menuView.getMeasuredWidth(), menuView.getMeasuredHeight());
		}
	}
}
