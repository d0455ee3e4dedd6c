package com.quavovik.coachcar.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A small round badge (for example an unread count) drawn over the top right corner of a target
 * view, in the overlay of the target's parent, so the target stays where it is in its layout.
 */
public class BadgeView extends TextView {
	private final View target;

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xFFE53935);
		background.setCornerRadius(8 * density);
		setBackground(background);
		setTextColor(0xFFFFFFFF);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		setGravity(Gravity.CENTER);
		setMinWidth((int) (16 * density));
		setPadding((int) (4 * density), 0, (int) (4 * density), 0);
	}

	/**
	 * Shows the badge; it follows the target when the target is laid out again.
	 */
	public void show() {
		((ViewGroup) target.getParent()).getOverlay().add(this);
		target.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
				place();
			}
		});
		place();
	}

	private void place() {
		measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int right = target.getRight();
		int top = target.getTop();
		layout(right - getMeasuredWidth(), top, right, top + getMeasuredHeight());
	}
}
