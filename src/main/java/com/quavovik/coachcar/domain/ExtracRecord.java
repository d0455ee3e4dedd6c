/*
 * Response holder for records, each with a number, a bank name, masked account text, an amount, a
 * status and a datetime, alongside code and codeMsg.
 */
package com.quavovik.coachcar.domain;

import java.util.List;

public class ExtracRecord {
	public int code;
	public String codeMsg;
	public List<RecordDetail> data;
	
 public class RecordDetail{
	 /**
	  	"number":"1",
        "bank":"建设银行",
        "accounts":"**** **** **** **** 3659",
        "money":100.5,
        "status":1,       //:0:审核中,1:通过,2:拒绝,3:已发放
        "datetime":12345678
	  */
	public String number;
	public String bank;
	public String accounts;
	public int money;
	public int status;
	public int datetime; 
 }

}
