/*
 * Holds one record of destination number, duration, amount and name as unchecked strings, and
 * formats three of them into a multi-line text block for display.
 */
package com.selsafen.ui2.pojo;

public class CDRListPojo {
	String number;
	String amount;
	String duration;
	String name;

	public String getAmount() {
		return amount;
	}

	public String getDuration() {
		return duration;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	@Override
	public String toString() {
		// The name field is left out of this text, and any null field prints as the word null.
		return ("" + " Destination No : " + number + " \n Seconds : "
				+ duration + " \n Amount : " + amount + "\n");
	}
}
