/*
 * Minimal response shape whose code BasePager.loadData checks for 10018.
 */
package com.quavovik.coachcar.domain;

/**
 * 结果类
 * 
 */
public class ResultInfo {
	public int code;
	public String codeMsg;
}
