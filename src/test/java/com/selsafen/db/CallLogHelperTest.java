package com.selsafen.db;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallLogHelperTest {

	/**
	 * Robolectric gives each test a fresh application, so each one starts with empty tables.
	 */
	CallLogHelper helper = new CallLogHelper(RuntimeEnvironment.getApplication());

	static String first(Cursor c, String column) {
		c.moveToFirst();
		return c.getString(c.getColumnIndex(column));
	}

	@Test
	public void callLogCountsCallsPerHostNewestFirst() {
		// -1 means no row; a found row returns its count.
		assertEquals(-1, helper.checkContact("1002", "0", "a"));
		helper.insertContact("1002", "0", "1", "Bob", "a");
		helper.insertContact("1003", "1", "1", "Eve", "a");
		// Host "b" keeps its own list, so "a" sees only two rows.
		helper.insertContact("1004", "0", "1", "Ann", "b");
		helper.updateContact("1002", "0", "2", "a");
		assertEquals(2, helper.checkContact("1002", "0", "a"));
		assertEquals(2, helper.getCallLogList("a").getCount());
		// 1003 comes first, although 1002 was updated after it was added.
		assertEquals("1003", first(helper.getCallLogList("a"), "contact_id"));
		helper.deleteContact("1003");
		assertEquals(1, helper.getCallLogList("a").getCount());
		helper.deleteContacts();
		// deleteContacts empties every host's log, not just one.
		assertEquals(0, helper.getCallLogList("b").getCount());
	}

	@Test
	public void phoneBookKeepsStatuses() {
		helper.insertPhoneBook("Bob", "1002");
		assertEquals(1, helper.checkPhoneBook("Bob", "1002"));
		helper.updatePhoneBookContact("1002", "online");
		assertEquals("online", first(helper.getPhoneBookList(), "status"));
		// offlineContact sets the status of every entry.
		helper.offlineContact("offline");
		assertEquals("offline", first(helper.getPhoneBookList(), "status"));
		// Returns the number of rows deleted.
		assertEquals(1, helper.deletePhoneBook("1002", "Bob"));
		assertEquals(0, helper.getPhoneBookList().getCount());
	}

	@Test
	public void instantMessagesAreFoundByPeerAndMarkedRead() {
		helper.insertIMMsg("1002", "1002", "received", "hello", "unread");
		helper.insertIMMsg("1003", "1003", "received", "hi", "unread");
		assertEquals(1, helper.getMsgs("1002").getCount());
		assertEquals("hello", first(helper.getMsgs("1002"), "msg"));
		// The unread count spans all peers; updateMsgStatus marks every message read.
		assertEquals(2, helper.getUnreadMsgCount());
		helper.updateMsgStatus();
		assertEquals(0, helper.getUnreadMsgCount());
	}

	@Test
	public void smsHistoryIsTheTenNewest() {
		for (int i = 0; i < 12; i++)
			helper.insertSMSHistory("1001", "1002", "sms" + i, "sent");
		// Twelve are stored, and ten come back, newest first.
		assertEquals(10, helper.getSMSHistory("1001").getCount());
		assertEquals("sms11", first(helper.getSMSHistory("1001"), "msg"));
	}

	@Test
	public void opcodeIsStoredOnce() {
		helper.insertOpcode("4711", "1001");
		helper.insertOpcode("4711", "1001");
		// A second insert of the same pair adds no row.
		assertEquals(1, helper.getOpcode("4711", "1001"));
	}
}
