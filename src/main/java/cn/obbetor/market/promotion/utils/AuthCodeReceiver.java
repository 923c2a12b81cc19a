/*
 * A ContentObserver that, on each change notification, queries the SMS provider newest first and
 * takes the latest non-empty message body. If that body contains a fixed marker text, the first
 * run of digits in it goes to the listener as a verification code.
 */
package cn.obbetor.market.promotion.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AuthCodeReceiver extends ContentObserver {

	/**
	 * Holds the cursor from the last query; getSmsContent closes it before onChange returns.
	 */
	private Cursor cursor = null;
	private Context mContext;

	private AuthCodeListener listener;

	public void setListener(AuthCodeListener listener) {
		this.listener = listener;
	}

	public AuthCodeReceiver(Context c, Handler handler) {
		super(handler);
		mContext = c;
	}

	@Override
	public boolean deliverSelfNotifications() {
		// Returning true lets changes caused by this observer itself also reach onChange.
		return true;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		// Sorting by "date desc" makes the first row with a non-empty body the latest message.
		Uri inBoxUri = Uri.parse("content://sms/");
		cursor = mContext.getContentResolver().query(inBoxUri, null, null,
				null, "date desc");
		if (cursor != null) {
			String sms = getSmsContent(cursor);
			String content = isEDJSms(sms);
			if (!TextUtils.isEmpty(content)) {
				// Digits are searched in the whole body, so "code 4821, ref 99" yields "4821". A
				// body with no digits, or no listener, delivers nothing.
				Pattern pattern = Pattern.compile("\\d+");
				Matcher matcher = pattern.matcher(sms);
				if (matcher.find() && listener != null) {
					listener.onReceiveAutoCode(matcher.group());
				}
			}
		}
	}

	private static String getSmsContent(Cursor cursor) {
		StringBuffer buffer = new StringBuffer();
		// Stops at the first non-empty body. With no rows, or only empty bodies, the result is "".
		while (cursor.moveToNext()) {
			buffer.append(cursor.getString(cursor.getColumnIndex("body")));
			if (!TextUtils.isEmpty(buffer.toString()))
				break;
		}
		cursor.close();
		return buffer.toString();
	}

	public static String isEDJSms(String sms) {
		sms = sms.trim();
		// Returns the trimmed message if the marker appears anywhere in it, else "". An empty
		// result therefore means no match, and sms must not be null.
		int temp = sms.indexOf("【e代驾】");
		return (temp != -1) ? sms : "";
	}

	public interface AuthCodeListener {
		public void onReceiveAutoCode(String code);
	}
}
