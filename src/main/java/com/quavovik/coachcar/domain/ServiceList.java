/*
 * Public fields hold one service item, each with a setter, so it can be filled either by field or
 * through the setters. Nothing is validated: course, type, status and the day flags arrive as raw
 * ints. Callers must check the ranges given in the field notes themselves.
 */
package com.quavovik.coachcar.domain;

/**
 * One coach service, an item of the data array of Service/lists.
 */
public class ServiceList {
	public String address;
	/** 0 unknown, 1 C1, 2 C2 */
	public int course;
	/** 2 科目二, 3 科目三 */
	public int type;
	/**
	 * A float cannot hold most decimal prices exactly; 0.1 is stored as about 0.100000001, so
	 * format the value before showing it.
	 */
	public float price;
	/** Weekdays the service runs on, 0 or 1 each. */
	public int mon, tue, wed, thu, fri, sat, sun;
	public String explain;
	public int start, end, minute;
	public int sid;
	public int cid;
	/** 1 open, 0 closed */
	public int status;
	/** Seconds. */
	public int datetime;
	public String servicenumber;
	public int num;

	public void setAddress(String address) { this.address = address; }
	public void setCourse(int course) { this.course = course; }
	public void setType(int type) { this.type = type; }
	public void setPrice(float price) { this.price = price; }
	/**
	 * mon to sun are seven separate 0/1 ints, not a bit mask. A service on Monday and Friday has
	 * mon=1 and fri=1, with the other five at 0.
	 */
	public void setMon(int mon) { this.mon = mon; }
	public void setTue(int tue) { this.tue = tue; }
	public void setWed(int wed) { this.wed = wed; }
	public void setThu(int thu) { this.thu = thu; }
	public void setFri(int fri) { this.fri = fri; }
	public void setSat(int sat) { this.sat = sat; }
	public void setSun(int sun) { this.sun = sun; }
	public void setExplain(String explain) { this.explain = explain; }
	public void setStart(int start) { this.start = start; }
	public void setEnd(int end) { this.end = end; }
	public void setMinute(int minute) { this.minute = minute; }
	public void setSid(int sid) { this.sid = sid; }
	public void setCid(int cid) { this.cid = cid; }
	public void setStatus(int status) { this.status = status; }
	public void setDatetime(int datetime) { this.datetime = datetime; }
	public void setServicenumber(String servicenumber) { this.servicenumber = servicenumber; }
	public void setNum(int num) { this.num = num; }
}
