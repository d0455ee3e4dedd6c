package com.quavovik.coachcar.domain;

/**
 * One person who claimed or used a coupon.
 */
public class CouponItem {
	public String name;
	public String phone;
	public String time;

	public CouponItem(String name, String phone, String time) {
		this.name = name;
		this.phone = phone;
		this.time = time;
	}
}
