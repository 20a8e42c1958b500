package com.selsafen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Data-access methods for the call log, phone book, message, SMS and opcode tables. Each one calls
 * open() first, because the inherited db handle is null until then.
 */
public class CallLogHelper extends DBUtils
{

	private String	sQuery;

	final String	logTag		= "CallLogHelper";

	Context			context		= null;

	public CallLogHelper(Context context)
	{
		super(context);
		this.context = context;
	}

	public int checkContact(String contactName, String flag, String loggedHost)
	{
		// -1 means no row matched. When several rows match, the loop overwrites n, so the last
		// row's noOfTimes is returned.
		int n = -1;
		sQuery = "select * from contacts_log where contact_id=? and flag=? and loggedHost=?";
		open();
		Cursor cu = getSQLiteDatabase().rawQuery(sQuery, new String[] { String.valueOf(contactName), String.valueOf(flag), String.valueOf(loggedHost) });

		if(cu.moveToFirst())
		{
			do
			{
				try
				{
					n = cu.getInt(cu.getColumnIndex("noOfTimes"));
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			while(cu.moveToNext());
		}
		return n;
	}

	/**
	 * Returns how many rows match both the name and the number, so 0 means the entry is absent.
	 */
	public int checkPhoneBook(String fname, String phno)
	{
		sQuery = "select * from phone_book where fname=? and phno=?";
		open();
		Cursor cu = getSQLiteDatabase().rawQuery(sQuery, new String[] { String.valueOf(fname), String.valueOf(phno) });
		int count = cu.getCount();
		cu.close();
		return count;
	}

	public void deleteContact(String contactName)
	{
		open();
		delete(DBConfig.TBL_CONTACTS_LOG, "contact_id=?", new String[] { String.valueOf(contactName) });
		close();
	}

	public void deleteContacts()
	{
		open();
		delete(DBConfig.TBL_CONTACTS_LOG, null, null);
		close();
	}

	public int deletePhoneBook(String phno, String fname)
	{
		open();
		int i = delete(DBConfig.TBL_PHONE_BOOK, "phno=?", new String[] { phno });
		close();
		return i;
	}

	/**
	 * Newest rows come first, ordered by _id. The database is left open so the caller can still
	 * read the returned cursor.
	 */
	public Cursor getCallLogList(String loggedHost)
	{
		sQuery = "select * from " + DBConfig.TBL_CONTACTS_LOG + " where loggedHost=? ORDER BY _id DESC";
		open();
		return getSQLiteDatabase().rawQuery(sQuery, new String[] { String.valueOf(loggedHost) });
	}

	public Cursor getMsgs(String fromNo)
	{
		sQuery = "select msg, type from " + DBConfig.TBL_IM_MSG + " where to_no=?";
		open();
		return getSQLiteDatabase().rawQuery(sQuery, new String[] { String.valueOf(fromNo) });
	}

	public int getOpcode(String opcode, String userName)
	{
		sQuery = "select * from " + DBConfig.TBL_OPCODE + " where opcode=? and userName=?";
		open();
		Cursor cu = getSQLiteDatabase().rawQuery(sQuery, new String[] { String.valueOf(opcode), String.valueOf(userName) });
		int count = cu.getCount();
		cu.close();
		return count;
	}

	public Cursor getOpcodeTime(String opcode)
	{
		sQuery = "select * from " + DBConfig.TBL_OPCODE + " where opcode=? ";
		open();
		return getSQLiteDatabase().rawQuery(sQuery, new String[] { String.valueOf(opcode) });
	}

	public Cursor getPhoneBookList()
	{
		sQuery = "select * from " + DBConfig.TBL_PHONE_BOOK;
		open();
		return execRawQuery(sQuery);
	}

	/**
	 * Returns at most the ten newest rows, by _id, whose from_no equals the argument.
	 */
	public Cursor getSMSHistory(String toNo)
	{
		sQuery = "select * from " + DBConfig.TBL_SMS_HISTORY + " where from_no=? order by _id desc limit 10";
		open();
		return getSQLiteDatabase().rawQuery(sQuery, new String[] { String.valueOf(toNo) });
	}

	/**
	 * count(*) always yields exactly one row, so moveToFirst and getInt(0) give 0 on an empty
	 * table.
	 */
	public int getUnreadMsgCount()
	{
		this.sQuery = "select count(*) from " + DBConfig.TBL_IM_MSG + " where status='unread'";
		open();

		Cursor cu = execRawQuery(this.sQuery);

		cu.moveToFirst();

		int count = cu.getInt(0);

		cu.close();

		// The database is closed only after the cursor is closed, since the count has already been
		// copied out.
		close();

		return count;
	}

	/**
	 * Returns the row with the highest _id. The cursor is empty if the table has no rows.
	 */
	public Cursor getfirst_Contact()
	{
		sQuery = "select * from contacts_log ORDER BY _id DESC LIMIT 1";
		open();
		return execRawQuery(sQuery);
	}

	public void insertContact(String contactName, String flag, String noOfCalls, String displayName, String loggedHost)
	{
		ContentValues cv = new ContentValues();
		cv.put("contact_id", contactName);
		cv.put("flag", flag);
		cv.put("noOfTimes", noOfCalls);
		cv.put("contactName", displayName);

		// Stored as epoch milliseconds, which fits the long time column.
		long time = System.currentTimeMillis();

		cv.put("time", time);

		cv.put("loggedHost", loggedHost);

		open();
		insert(DBConfig.TBL_CONTACTS_LOG, null, cv);
		close();
	}

	public void insertIMMsg(String fromNo, String toNo, String type, String msg, String status)
	{
		ContentValues cv = new ContentValues();
		cv.put("from_no", fromNo);
		cv.put("to_no", toNo);
		cv.put("type", type);
		cv.put("msg", msg);
		cv.put("status", status);
		open();
		insert(DBConfig.TBL_IM_MSG, null, cv);
		close();
	}

	/**
	 * Inserts only when no row exists for this opcode and user pair. The check and the insert are
	 * separate statements, not one transaction.
	 */
	public void insertOpcode(String opcode, String sipUsername)
	{
		if(getOpcode(opcode, sipUsername) == 0)
		{
			ContentValues cv = new ContentValues();
			cv.put("opcode", opcode);
			cv.put("userName", sipUsername);
			// Every new opcode row starts as pending.
			cv.put("serverSent", "pending");
			long t = System.currentTimeMillis();
			cv.put("time", t);
			open();
			insert(DBConfig.TBL_OPCODE, null, cv);
			close();
		}
	}

	public void insertPhoneBook(String fname, String phno)
	{
		ContentValues cv = new ContentValues();
		cv.put("fname", fname);
		cv.put("phno", phno);
		// New phone book entries always start offline.
		cv.put("status", "offline");
		open();
		insert(DBConfig.TBL_PHONE_BOOK, null, cv);
		close();
	}

	public void insertSMSHistory(String fromNo, String toNo, String msg, String status)
	{
		ContentValues cv = new ContentValues();
		cv.put("from_no", fromNo);
		cv.put("to_no", toNo);
		cv.put("msg", msg);
		cv.put("delivery_status", status);
		long t = System.currentTimeMillis();
		cv.put("time", t);
		open();
		insert(DBConfig.TBL_SMS_HISTORY, null, cv);
		close();
	}

	/**
	 * The null where clause sets the status on every phone_book row.
	 */
	public void offlineContact(String status)
	{
		ContentValues cv = new ContentValues();

		cv.put("status", status);

		open();

		update(DBConfig.TBL_PHONE_BOOK, cv, null, null);

		close();
	}

	/**
	 * Rows are matched by contact_id and loggedHost only, so rows with any flag value for that
	 * pair are updated.
	 */
	public void updateContact(String contactName, String flag, String noOfCalls, String loggedHost)
	{
		ContentValues cv = new ContentValues();
		cv.put("noOfTimes", noOfCalls);
		open();
		update(DBConfig.TBL_CONTACTS_LOG, cv, "contact_id=? and loggedHost=?", new String[] { contactName, loggedHost });
		close();
	}

	/**
	 * Marks every message in im_messages as read, whatever its sender.
	 */
	public void updateMsgStatus()
	{
		ContentValues cv = new ContentValues();
		cv.put("status", "read");
		open();
		update(DBConfig.TBL_IM_MSG, cv, null, null);
		close();
	}

	public void updatePhoneBookContact(String phno, String status)
	{
		ContentValues cv = new ContentValues();
		cv.put("status", status);
		open();
		update(DBConfig.TBL_PHONE_BOOK, cv, "phno=?", new String[] { phno });
		close();
	}
}
