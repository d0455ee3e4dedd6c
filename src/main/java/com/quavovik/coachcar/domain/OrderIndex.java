package com.quavovik.coachcar.domain;

/**
 * One hour slot of the day schedule, an item of the data array of Order/index.
 */
public class OrderIndex {
	public String time;
	public int hour;
	/** 0 free slot, 1 order, 2 calendar note */
	public int type;
	/** Order id for type 1, calendar id for type 2. */
	public int id;
	public int order_course;
	public String order_username;
	public int order_type;
	public int order_status;
	public String calendar_content;

	public String getTime() { return time; }
	public int getHour() { return hour; }
	public int getType() { return type; }
	public int getId() { return id; }
	public String getOrder_username() { return order_username; }
	public String getCalendar_content() { return calendar_content; }

	public void setTime(String time) { this.time = time; }
	public void setHour(int hour) { this.hour = hour; }
	public void setType(int type) { this.type = type; }
	public void setId(int id) { this.id = id; }
	public void setOrder_course(int order_course) { this.order_course = order_course; }
	public void setOrder_username(String order_username) { this.order_username = order_username; }
	public void setOrder_type(int order_type) { this.order_type = order_type; }
	public void setOrder_status(int order_status) { this.order_status = order_status; }
	public void setCalendar_content(String calendar_content) { this.calendar_content = calendar_content; }
}
