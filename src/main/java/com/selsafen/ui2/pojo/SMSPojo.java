/*
 * Stores one text message with a status flag, time and recipient, all changeable through setters.
 */
package com.selsafen.ui2.pojo;

public class SMSPojo {
	public SMSPojo(String message, boolean status, String time, String to) {
		super();
		this.message = message;
		this.status = status;
		this.time = time;
		this.to = to;
	}
	/**
	 * The boolean argument is ignored, status is always false, and time and to stay null.
	 */
	public SMSPojo(boolean is, String message) {
		super();
		this.message = message;
		this.status = false;
	}
	String message;
	/**
	 * This is false unless the four-argument constructor or setStatus sets it otherwise.
	 */
	boolean status;
	String time;
	String to;
	public String getMessage() {
		return message;
	}
	public String getTime() {
		return time;
	}
	public String getTo() {
		return to;
	}
	public boolean isStatus() {
		return status;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setStatus(boolean status) {
		this.status = status;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setTo(String to) {
		this.to = to;
	}

}
