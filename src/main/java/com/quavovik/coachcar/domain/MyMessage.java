/*
 * An immutable set of three display strings for one row, all set in the constructor and only read
 * afterwards; time is never parsed.
 */
package com.quavovik.coachcar.domain;

/**
 * A row of the old message list (MessageActivity1).
 */
public class MyMessage {
	private String name;
	private String content;
	private String time;

	public MyMessage(String name, String content, String time) {
		this.name = name;
		this.content = content;
		this.time = time;
	}

	public String getName() { return name; }
	public String getContent() { return content; }
	public String getTime() { return time; }
}
