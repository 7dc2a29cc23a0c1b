package android.support.v4.app;

import android.app.Notification;

/**
 * Stand-in for the support library's shrunk big-text notification style: c sets the big text,
 * a the big title and b the summary, on android.app.Notification.BigTextStyle.
 */
public class af {
	final Notification.BigTextStyle style = new Notification.BigTextStyle();

	public af c(CharSequence text) {
		style.bigText(text);
		return this;
	}

	public af a(CharSequence title) {
		style.setBigContentTitle(title);
		return this;
	}

	public af b(CharSequence summary) {
		style.setSummaryText(summary);
		return this;
	}
}
