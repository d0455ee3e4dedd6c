/*
 * Response holder listing booking counts per date: each OrderTime carries year, month, day, time
 * and num as ints.
 */
package com.quavovik.coachcar.domain;

import java.util.List;

public class OrderTimeList {
	public int code;
	public String codeMsg;
	public List<OrderTime> data;

	public class OrderTime {
		/*
		 * "month":"02", "num":1, "day":3, "time":0, "year":"2014"
		 */
		public int month;
		public int num;
		public int day;
		public int time;
		public int year;
	}
}
