/*
 * Plain order model filled in one step by its constructor. It holds subject, order number, state,
 * booking time, the student's name, sex and rating, the training place, the amount and the payment
 * time as public fields.
 */
package com.quavovik.coachcar.domain;

public class Order {
	public Order(String subject, String ordernum, int state,
			String time, String name, int sex, int degree,
			String address, String money, String pretime) {
		super();
		this.subject = subject;
		this.ordernum = ordernum;
		this.state = state;
		this.time = time;
		this.name = name;
		this.sex = sex;
		this.degree = degree;
		this.address = address;
		this.money = money;
		this.pretime = pretime;
	}
	//科目
	public String subject;
	//订单编号
	public String ordernum;
	//订单状态（未开始，继续练车，你评学员，学员评你，已完成）
	public int state;
	//预约时间 
	public String time;
	
	/**
	 * url is the only field the constructor leaves unset, so it stays null until assigned
	 * directly.
	 */
	public String url;
	//学员姓名
	public String name;
	//学员性别
	public int sex;
	//学员评分
	public int degree;
	//训练场地
	public String address;
	//订单金额
	public String money;
	//支付时间
	public String pretime;
	
	
}
