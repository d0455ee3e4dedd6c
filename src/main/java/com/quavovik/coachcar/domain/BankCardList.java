/*
 * Response holder for bank cards: code and codeMsg plus a list of BankItem entries, each
 * Serializable and carrying bank name, image, account text and two ids.
 */
package com.quavovik.coachcar.domain;

import java.io.Serializable;
import java.util.List;

public class BankCardList {
	public int code;
	public String codeMsg;
	public List<BankItem> data;

	public class BankItem implements Serializable {
		private static final long serialVersionUID = 10L;
		/**
		 *  "accounts":"1",
               "bankname":"中国建设银行",
                "bcid":"234",
                "bid":2,
                "img":"www.com"
		 */
		public String bankname;
		public String img;
		public String accounts;
		public int    bcid;
		public int    bid;
	}
}
