package com.quavovik.coachcar.domain;

/**
 * One comment on the coach, an item of the data array of Coach/comment; normal, small and big
 * come from its avatar object.
 */
public class MyComment {
	public String normal, small, big;
	public String comment;
	/** Seconds. */
	public int datetime;
	public String name;
	/** 0 to 10, shown as grade/2 stars. */
	public int grade;

	public void setNormal(String normal) { this.normal = normal; }
	public void setSmall(String small) { this.small = small; }
	public void setBig(String big) { this.big = big; }
	public void setComment(String comment) { this.comment = comment; }
	public void setDatetime(int datetime) { this.datetime = datetime; }
	public void setName(String name) { this.name = name; }
	public void setGrade(int grade) { this.grade = grade; }
}
