/*
 * Stacks the wheel's items vertically in equal slots, each as tall as the tallest item, and
 * centres the current item in the padded area. AbstractWheel's scrollingOffset shifts every slot
 * by the same amount.
 */
package com.quavovik.coachcar.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A wheel whose items run from top to bottom; lines mark the middle item.
 */
public class WheelVerticalView extends AbstractWheel {
	/** Items shown when the layout leaves the height open. */
	private static final int VISIBLE_ITEMS = 5;
	private final Paint linePaint = new Paint();
	private int itemHeight;

	public WheelVerticalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(0xFFCCCCCC);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Items are measured at their natural height; with 40 px items and no padding, the wheel
		// asks for 200 px, five slots.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int width = 0;
		itemHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, unspecified);
			width = Math.max(width, child.getMeasuredWidth());
			itemHeight = Math.max(itemHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutItems();
	}

	private int middle() {
		// This is the centre of the area inside the vertical padding.
		return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
	}

	@Override
	protected void layoutItems() {
		int inner = getWidth() - getPaddingLeft() - getPaddingRight();
		// This is the top of item 0's slot. With height 200, items of 40, current item 3 and
		// offset 0, it is 100 - 20 - 120 = -40, so item 3 fills 80 to 120, around the middle.
		int top = middle() - itemHeight / 2 + scrollingOffset - currentItem * itemHeight;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int x = getPaddingLeft() + (inner - child.getMeasuredWidth()) / 2;
			int y = top + i * itemHeight + (itemHeight - child.getMeasuredHeight()) / 2;
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			// Every item but the current one is dimmed; moveItems can change which item is current
			// while a drag goes on.
			child.setAlpha(i == currentItem ? 1f : 0.4f);
		}
	}

	@Override
	protected int getItemDimension() {
		// This is zero before the first measure, which makes the base class ignore moves.
		return itemHeight;
	}

	@Override
	protected float pickAxis(float x, float y) {
		return y;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The lines are drawn after the children, so they lie over the items, one slot apart
		// around the middle.
		super.dispatchDraw(canvas);
		int middle = middle();
		canvas.drawLine(0, middle - itemHeight / 2, getWidth(), middle - itemHeight / 2, linePaint);
		canvas.drawLine(0, middle + itemHeight / 2, getWidth(), middle + itemHeight / 2, linePaint);
	}
}
