/*
 * Carries one call log row as five strings that are set and read through plain accessors, with no
 * checks or defaults.
 */
package com.selsafen.ui2.pojo;

public class CallLogPojo {
	String contactName;
	String contactNo;
	String contactType;
	/**
	 * Kept as a string, so any ordering by time is textual unless the caller parses it.
	 */
	String time;
	/**
	 * This is a string, so callers must parse the count before doing any arithmetic with it.
	 */
	String noOfTimes;

	public String getContactName() {
		return contactName;
	}

	public String getContactNo() {
		return contactNo;
	}

	public String getContactType() {
		return contactType;
	}

	public String getNoOfTimes() {
		return noOfTimes;
	}

	public String getTime() {
		return time;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public void setContactNo(String contactNo) {
		this.contactNo = contactNo;
	}

	public void setContactType(String contactType) {
		this.contactType = contactType;
	}

	public void setNoOfTimes(String noOfTimes) {
		this.noOfTimes = noOfTimes;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
