/*
 * Response holder for coupons: code and codeMsg plus Serializable Coupon entries that hold id,
 * date, amount, the counts issued, received and used, validity and status.
 */
package com.quavovik.coachcar.domain;

import java.io.Serializable;
import java.util.List;

public class CouponList {
	public int code;
	public String codeMsg;
	public List<Coupon> data;

	public class Coupon implements Serializable{
		/**
		 *  "scid":1,
                "datetime":"20140201",
                "money":50.50,
                "num":5,
                "getnum":5,
                "usenum":6,
                "validity":"20140910",
                "status":0   //0:未使用    1:使用完
		*/
		private static final long serialVersionUID = 1L;
		public int scid;
		/**
		 * datetime and validity hold eight-digit year-month-day numbers, like the sample values
		 * above.
		 */
		public int datetime;
		public int money;
		public int num;
		public int getnum;
		public int usenum;
		public int validity;
		public int status;
	}

}
