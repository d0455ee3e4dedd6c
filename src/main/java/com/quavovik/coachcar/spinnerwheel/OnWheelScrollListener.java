package com.quavovik.coachcar.spinnerwheel;

/**
 * Wheel scrolled listener interface.
 * <p>
 * THe onScrollingStarted() method is called when wheel view scrolling is
 * started
 * <p>
 * The onScrollingFinished() method is called when wheel view scrolling is
 * finished
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed.
	 */
	void onScrollingStarted(AbstractWheel wheel);

	/**
	 * Callback method to be invoked when scrolling ended.
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed.
	 */
	void onScrollingFinished(AbstractWheel wheel);
}
