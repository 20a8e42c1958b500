package com.selsafen.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsafen.ui2.adapter.CDRAdapter;
import com.selsafen.ui2.adapter.CallLogAdapter;
import com.selsafen.ui2.pojo.CDRListPojo;
import com.selsafen.ui2.pojo.CallLogPojo;
import com.voizetube.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Name and number are both set to the number, and the time is fixed, so the row texts asserted
	 * below are known in advance.
	 */
	static CallLogPojo log(String number, String type, String times) {
		CallLogPojo pojo = new CallLogPojo();
		pojo.setContactName(number);
		pojo.setContactNo(number);
		pojo.setContactType(type);
		pojo.setNoOfTimes(times);
		pojo.setTime("10/12 19:00");
		return pojo;
	}

	@Test
	public void callLogRowsShowCountAndDirection() {
		CallLogAdapter adapter = new CallLogAdapter(RuntimeEnvironment.getApplication(),
				new ArrayList<CallLogPojo>(Arrays.asList(log("1002", "1", "3"), log("1003", "0", "1"))));
		// Each call passes a null convertView, so every row is inflated fresh rather than reused.
		View received = adapter.getView(0, null, null), dialled = adapter.getView(1, null, null);
		// Type "1" with count "3" shows the count in brackets after the name; type "0" with count
		// "1" shows the bare name.
		assertEquals("1002(3)", text(received, R.id.name));
		assertEquals("1003", text(dialled, R.id.name));
		// The number and the time are joined by a tab.
		assertEquals("1002\t10/12 19:00", text(received, R.id.number));
		// The icon is checked by the resource it was created from, not by its pixels.
		assertEquals(R.drawable.received, shadowOf(((ImageView) received.findViewById(R.id.logo)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.dial, shadowOf(((ImageView) dialled.findViewById(R.id.logo)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void cdrRowShowsDurationAmountAndPlaceholderPhoto() {
		// A cursor whose moveToFirst gives false means the lookup finds no contact row. BaseCursor
		// leaves its methods unimplemented, so these two get bodies.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(new BaseCursor() { // a contact without photo
			@Override
			public boolean moveToFirst() {
				return false;
			}

			@Override
			public void close() {
			}
		});
		CDRListPojo pojo = new CDRListPojo();
		pojo.setNumber("1002");
		pojo.setName("Bob");
		// 3725 seconds is 1 h 2 min 5 s, which is shown as "01:02:05".
		pojo.setDuration("3725");
		pojo.setAmount("0.42");
		View row = new CDRAdapter(RuntimeEnvironment.getApplication(), new ArrayList<CDRListPojo>(Arrays.asList(pojo))).getView(0, null, null);
		assertEquals("Bob", text(row, R.id.name));
		assertEquals("01:02:05", text(row, R.id.call_sec));
		assertEquals("0.42", text(row, R.id.call_amt));
		// The placeholder must be a BitmapDrawable holding a bitmap; any other drawable fails the
		// cast.
		assertNotNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.contact_logo)).getDrawable()).getBitmap());
	}

	@Test
	public void startScreenHidesAndShowsTheSystemUi() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).create().get();
		View status = start.findViewById(R.id.status);
		// Right after create, the system UI is hidden: low profile, fullscreen and layout
		// fullscreen are all set.
		assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN,
				status.getSystemUiVisibility());
		start.systemUiHider.show();
		// show() clears the hiding flags but keeps layout fullscreen, so the layout still extends
		// under the bars.
		assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, status.getSystemUiVisibility());
	}
}
