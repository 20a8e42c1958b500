/*
 * Builds one list row per call-log entry. The contact name gets a repeat count when that count is
 * not "1", and the number is followed by a tab and a small dark-gray time. The icon depends on the
 * contact type. Each row is inflated fresh from the list given to the constructor.
 */
package com.selsafen.ui2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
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
import com.selsafen.ui2.pojo.CallLogPojo;

import java.util.ArrayList;

public class CallLogAdapter extends ArrayAdapter<String> {
	private final Context context;
	ArrayList<CallLogPojo> callLogs;

	public CallLogAdapter(Context context, ArrayList callLogs) {
		super(context, R.layout.activity_callloglist, callLogs);
		this.context = context;
		this.callLogs = callLogs;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.activity_callloglist, parent,
				false);

		TextView nameView = rowView.findViewById(R.id.name);
		TextView numberView = rowView.findViewById(R.id.number);
		ImageView imageView = rowView.findViewById(R.id.logo);
		CallLogPojo pojo = callLogs.get(position);

		// The count is compared as a string, so "3" gives "Name(3)" and "1" gives just "Name".
		// getNoOfTimes must not return null, because equals is called on it.
		if (!pojo.getNoOfTimes().equals("1"))
			nameView.setText(pojo.getContactName() + "("
					+ pojo.getNoOfTimes() + ")");
		else
			nameView.setText(pojo.getContactName());

		Spannable spannableString = new SpannableString(pojo.getTime());
		spannableString.setSpan(
				new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), 0,
				spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new RelativeSizeSpan(0.7f), 0,
				spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(
				new ForegroundColorSpan(Color.DKGRAY), 0,
				spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// TextUtils.concat keeps the spans of its arguments, so only the time part after the tab
		// is styled.
		numberView.setText(TextUtils.concat(pojo.getContactNo(), "\t",
				spannableString));

		// A type of "1" shows the received icon, and any other string shows the dial icon.
		if (pojo.getContactType().equals("1")) {
			imageView.setImageResource(R.drawable.received);
		} else {
			imageView.setImageResource(R.drawable.dial);
		}

		return rowView;
	}

}
