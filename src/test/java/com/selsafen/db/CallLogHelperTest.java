package com.selsafen.db;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallLogHelperTest {

	CallLogHelper helper = new CallLogHelper(RuntimeEnvironment.getApplication());

	static String column(Cursor c, String name) {
		return c.getString(c.getColumnIndex(name));
	}

	@Test
	public void callLogCountsCallsPerHostNewestFirst() {
		assertEquals(-1, helper.checkContact("1002", "0", "a"));
		helper.insertContact("1002", "0", "1", "Bob", "a");
		helper.insertContact("1003", "1", "1", "Eve", "a");
		helper.insertContact("1004", "0", "1", "Ann", "b");
		helper.updateContact("1002", "0", "2", "a");
		assertEquals(2, helper.checkContact("1002", "0", "a"));
		Cursor c = helper.getCallLogList("a");
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("1003", column(c, "contact_id"));
		helper.deleteContact("1003");
		assertEquals(1, helper.getCallLogList("a").getCount());
		helper.deleteContacts();
		assertEquals(0, helper.getCallLogList("b").getCount());
	}

	@Test
	public void phoneBookKeepsStatuses() {
		helper.insertPhoneBook("Bob", "1002");
		helper.insertPhoneBook("Eve", "1003");
		assertEquals(1, helper.checkPhoneBook("Bob", "1002"));
		helper.updatePhoneBookContact("1002", "online");
		Cursor c = helper.getPhoneBookList();
		c.moveToFirst();
		assertEquals("online", column(c, "status"));
		c.moveToNext();
		assertEquals("offline", column(c, "status"));
		helper.offlineContact("offline");
		c = helper.getPhoneBookList();
		c.moveToFirst();
		assertEquals("offline", column(c, "status"));
		assertEquals(1, helper.deletePhoneBook("1002", "Bob"));
		assertEquals(1, helper.getPhoneBookList().getCount());
	}

	@Test
	public void instantMessagesAreFoundByPeerAndMarkedRead() {
		helper.insertIMMsg("1002", "1002", "received", "hello", "unread");
		helper.insertIMMsg("1003", "1003", "received", "hi", "unread");
		Cursor c = helper.getMsgs("1002");
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("hello", column(c, "msg"));
		assertEquals(2, helper.getUnreadMsgCount());
		helper.updateMsgStatus();
		assertEquals(0, helper.getUnreadMsgCount());
	}

	@Test
	public void smsHistoryIsTheTenNewest() {
		for (int i = 0; i < 12; i++)
			helper.insertSMSHistory("1001", "1002", "sms" + i, "sent");
		Cursor c = helper.getSMSHistory("1001");
		assertEquals(10, c.getCount());
		c.moveToFirst();
		assertEquals("sms11", column(c, "msg"));
	}

	@Test
	public void opcodeIsStoredOnce() {
		helper.insertOpcode("4711", "1001");
		helper.insertOpcode("4711", "1001");
		assertEquals(1, helper.getOpcode("4711", "1001"));
		assertEquals(1, helper.getOpcodeTime("4711").getCount());
	}
}
