package com.selsafen.db;

public interface DBConfig
{
	public String	DATABASE_NAME	= "calllogs.db";

	/**
	 * Raising this number makes onUpgrade drop and recreate every table, so all stored rows are
	 * lost.
	 */
	public int		DATABASE_VERSION= 6;

	public int		MAXIMUM_LIST	= 50;

	public String	CREATE_CONTACTS_LOG	= "create table contacts_log (_id integer primary key autoincrement,contact_id text, flag integer, noOfTimes integer, contactName text, time long, loggedHost text);";

	public String	CREATE_PHONE_BOOK	= "create table phone_book (_id integer primary key autoincrement,fname text, phno integer, status text);";

	public String	CREATE_IM_MESSAGES	= "create table im_messages (_id integer primary key autoincrement,from_no text, to_no text, type text, msg text, status text);";

	public String	CREATE_SMS_HISTORY	= "create table sms_history(_id integer primary key autoincrement, from_no text, to_no text, msg text, delivery_status, time long)";

	public String	CREATE_OPCODE	= "create table opcode(_id integer primary key autoincrement, opcode text,userName text, serverSent text, time long)";

	/**
	 * These names must match the table names used in the CREATE statements above.
	 */
	public String	TBL_CONTACTS_LOG= "contacts_log";

	public String	TBL_IM_MSG		= "im_messages";

	public String	TBL_OPCODE		= "opcode";

	public String	TBL_PHONE_BOOK	= "phone_book";

	public String	TBL_SMS_HISTORY	= "sms_history";

}
