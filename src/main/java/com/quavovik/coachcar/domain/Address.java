/*
 * Response holder for a list of addresses: code and codeMsg as in ResultInfo, with data giving
 * each address with its latitude and longitude.
 */
package com.quavovik.coachcar.domain;

import java.io.Serializable;
import java.util.List;

public class Address {
	public int code;
	public String codeMsg;
	public List<AddressDetail> data;

	public class AddressDetail implements Serializable{
		private static final long  serialVersionUID = 1L;
		public String address;
		public double latitude;
		public double longitude;
		public int said;
	}
}
