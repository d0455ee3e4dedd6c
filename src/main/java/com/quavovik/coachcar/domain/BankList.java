/*
 * Response holder listing banks, each with its name, id bid and image.
 */
package com.quavovik.coachcar.domain;

import java.util.List;

public class BankList {
	public int code;
	public String codeMsg;
	public List<Bank>  data;
	
	public class Bank{
		/*"bankname":"建设银行","bid":1
		"img":
		*/
		public String bankname;
		public int bid;
		public String img ;
	}
}
