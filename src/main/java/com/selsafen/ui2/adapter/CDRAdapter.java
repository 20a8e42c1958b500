/*
 * Builds one list row per call-detail record, showing the name, the number, the duration as
 * HH:mm:ss, the amount and a contact photo. getView inflates a new row for each position and reads
 * the record from the list given to the constructor. It styles the duration and amount with the
 * same three spans. It then calls openDisplayPhoto, which looks the number up in the contacts
 * provider and falls back to a bundled drawable.
 */
package com.selsafen.ui2.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.voizetube.R;
import com.selsafen.ui2.pojo.CDRListPojo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class CDRAdapter extends ArrayAdapter<String> {
	private final Context context;
	ArrayList<CDRListPojo> callRecords;

	/**
	 * The raw list goes to super, which takes the row count from its size, and is kept as
	 * callRecords for getView, so every element must be a CDRListPojo.
	 */
	public CDRAdapter(Context context, ArrayList callRecords) {
		super(context, R.layout.activity_cdrlist, callRecords);
		this.context = context;
		this.callRecords = callRecords;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.activity_cdrlist, parent,
				false);

		TextView nameView = rowView.findViewById(R.id.name);
		TextView numberView = rowView.findViewById(R.id.number);
		ImageView imageView = rowView
				.findViewById(R.id.contact_logo);
		TextView amtView = rowView.findViewById(R.id.call_amt);
		TextView secondView = rowView.findViewById(R.id.call_sec);

		CDRListPojo pojo = callRecords.get(position);
		numberView.setText(pojo.getNumber());

		nameView.setText(pojo.getName());

		// Duration in seconds shown as HH:mm:ss
		int seconds = Integer.parseInt(pojo.getDuration());
		// Worked example: 3725 seconds gives sec 5, minutes 62, min 2 and hour 1, so the text is
		// "01:02:05". Hours are not wrapped, so 360000 seconds gives "100:00:00". The duration
		// must be a numeric string, or parseInt throws NumberFormatException.
		int sec = seconds % 60;
		int minutes = seconds / 60;
		int min = minutes % 60;
		int hour = minutes / 60;
		String hourText = String.format("%02d", hour);
		String minuteText = String.format("%02d", min);
		String secondText = String.format("%02d", sec);
		Spannable spannableString = new SpannableString(hourText + ":" + minuteText + ":"
				+ secondText);
		// Each span covers the whole string: opposite alignment, 70% text size and dark gray.
		// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from picking up the style.
		spannableString.setSpan(
				new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), 0,
				spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new RelativeSizeSpan(0.7f), 0,
				spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(
				new ForegroundColorSpan(Color.DKGRAY), 0,
				spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		secondView.setText(spannableString);

		// The amount text is shown as stored, with no formatting, and gets the same three spans as
		// the duration.
		Spannable amtString = new SpannableString(pojo.getAmount());
		amtString.setSpan(
				new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), 0,
				amtString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		amtString.setSpan(new RelativeSizeSpan(0.7f), 0, amtString.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		amtString.setSpan(
				new ForegroundColorSpan(Color.DKGRAY), 0,
				amtString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		amtView.setText(amtString);

		// The photo lookup queries the contacts provider each time a row is built, on the thread
		// that calls getView.
		imageView.setImageBitmap(openDisplayPhoto(pojo.getNumber()));

		return rowView;
	}

	/**
	 * Looks the phone number up through PhoneLookup and reads PHOTO_URI from the first match. If
	 * that value is non-null and non-empty, it decodes the image through MediaStore. Otherwise, or
	 * if loading throws, it decodes the bundled unknown drawable.
	 */
	public Bitmap openDisplayPhoto(String contactId) {
		Uri person = null;

		Context context = getContext().getApplicationContext();
		ContentResolver contentResolver = context.getContentResolver();

		// Uri.encode escapes characters such as '+' or '#' so the whole number fits in one path
		// segment of the filter URI.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contactId));
		Cursor contactCur = contentResolver.query(uri, new String[] { ContactsContract.CommonDataKinds.Phone.PHOTO_URI }, null, null, null);

		try {
			if (contactCur.moveToFirst()) {

				if (contactCur.getString(contactCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI)) != null
						&& !contactCur.getString(contactCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI)).equals("")) {

					try {
						person = Uri.parse(contactCur.getString(contactCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI)));

						// Returning from inside the try still runs the outer finally, so the
						// cursor is closed on this path too.
						return MediaStore.Images.Media.getBitmap(contentResolver, person);

					} catch (FileNotFoundException fnfe) {
					} catch (IOException ioe) {
					} catch (Exception e) {
					}
				}
			}
		} finally {
			if (contactCur != null) {
				contactCur.close();
			}
		}
		// Reached when there is no match, the photo URI is null or empty, or loading the bitmap
		// threw.
		return BitmapFactory.decodeResource(getContext().getResources(), R.drawable.unknown);
	}
}
