/*
 * Holds one message as private fields behind getter and setter pairs, and nothing is computed or
 * checked. The read flag is an int with an int-returning isSee accessor, not a boolean, so callers
 * compare it with 0 or 1.
 */
package com.quavovik.coachcar.domain;

/**
 * One push message: an item of Message/lists and a row of the local message table.
 */
public class MessageListInfo {
	private int _id;
	private String cid;
	private int mgid;
	private String message;
	/** Seconds. */
	private int datetime;
	private String type;
	/** Icon path (icon_url). */
	private String type_img;
	private String typeName;
	private String value;
	/** 0 unread, 1 read */
	private int see;

	public int get_id() { return _id; }
	public void set_id(int _id) { this._id = _id; }
	public String getCid() { return cid; }
	public void setCid(String cid) { this.cid = cid; }
	public int getMgid() { return mgid; }
	public void setMgid(int mgid) { this.mgid = mgid; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	/**
	 * Multiply by 1000L, not 1000, before passing this to millisecond APIs. An int product
	 * overflows once the value passes 2147483 seconds, about 24.8 days.
	 */
	public int getDatetime() { return datetime; }
	public void setDatetime(int datetime) { this.datetime = datetime; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getType_img() { return type_img; }
	public void setType_img(String type_img) { this.type_img = type_img; }
	public String getTypeName() { return typeName; }
	public void setTypeName(String typeName) { this.typeName = typeName; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
	/**
	 * Returns the raw flag, so test it against 1 rather than treating it as true or false.
	 */
	public int isSee() { return see; }
	public void setSee(int see) { this.see = see; }
}
