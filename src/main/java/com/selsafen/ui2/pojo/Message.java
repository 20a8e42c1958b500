/*
 * Pairs a chat text with a flag telling whether it is mine.
 */
package com.selsafen.ui2.pojo;

public class Message {
	String message;
	boolean mine;

	public Message(String message, boolean mine) {
		super();
		this.message = message;
		this.mine = mine;
	}

	/**
	 * The boolean argument is ignored, and this constructor always sets mine to false.
	 */
	public Message(boolean is, String message) {
		super();
		this.message = message;
		this.mine = false;
	}

	public String getMessage() {
		return message;
	}

	public boolean isMine() {
		return mine;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMine(boolean mine) {
		this.mine = mine;
	}

}
