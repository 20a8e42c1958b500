package com.selsafen.ui2.pojo;

/**
 * 
 * Bean class with the getters and setters of a phonebook entry
 *
 */
public class PhoneBookPojo {
String fname,phno,status;
public String getFname() {
	return fname;
}
public String getPhno() {
	return phno;
}
public String getStatus() {
	return status;
}
public void setFname(String fname) {
	this.fname = fname;
}
public void setPhno(String phno) {
	this.phno = phno;
}
public void setStatus(String status) {
	this.status = status;
}
}
