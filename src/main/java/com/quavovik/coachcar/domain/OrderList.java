package com.quavovik.coachcar.domain;

/**
 * One order, an item of the data array of Order/lists; normal, small, big, name, num and sex
 * come from its user object.
 */
public class OrderList {
	public String address;
	public String ordernumber;
	/** Booked time, seconds. */
	public int appointment;
	/** Order time, seconds. */
	public int datetime;
	/** Hours. */
	public int duration;
	public double money;
	public int status;
	public int type;
	public int course;
	public int sid, uid, cid;
	public int oid;
	/** Avatar paths. */
	public String normal, small, big;
	public String name;
	/** Practice count of the student. */
	public int num;
	/** 1 男, 0 女 */
	public int sex;
	public String explain;

	public int getOid() { return oid; }

	public void setAddress(String address) { this.address = address; }
	public void setOrdernumber(String ordernumber) { this.ordernumber = ordernumber; }
	public void setAppointment(int appointment) { this.appointment = appointment; }
	public void setDatetime(int datetime) { this.datetime = datetime; }
	public void setDuration(int duration) { this.duration = duration; }
	public void setMoney(double money) { this.money = money; }
	public void setStatus(int status) { this.status = status; }
	public void setType(int type) { this.type = type; }
	public void setCourse(int course) { this.course = course; }
	public void setSid(int sid) { this.sid = sid; }
	public void setUid(int uid) { this.uid = uid; }
	public void setCid(int cid) { this.cid = cid; }
	public void setOid(int oid) { this.oid = oid; }
	public void setNormal(String normal) { this.normal = normal; }
	public void setSmall(String small) { this.small = small; }
	public void setBig(String big) { this.big = big; }
	public void setName(String name) { this.name = name; }
	public void setNum(int num) { this.num = num; }
	public void setSex(int sex) { this.sex = sex; }
	public void setExplain(String explain) { this.explain = explain; }
}
