/*
 * Carries one contact's display name, phone number, c_id and thumbnail id through plain accessors,
 * with no checks.
 */
package com.selsafen.ui2.pojo;

/**
 * 
 * Bean class with the getters and setters of a contact
 *
 */
public class IMContactsPojo {
	String displayName;
	String phoneNumber;
	String c_id;
	/**
	 * This is a boxed Integer, so it stays null until setThumbnailID is called rather than
	 * defaulting to zero, and unboxing it while null would throw.
	 */
	Integer thumbnailID;

	public String getC_id() {
		return c_id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public Integer getThumbnailID() {
		return thumbnailID;
	}

	public void setC_id(String c_id) {
		this.c_id = c_id;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setThumbnailID(Integer thumbnailID) {
		this.thumbnailID = thumbnailID;
	}

}
