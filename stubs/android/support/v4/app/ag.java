package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Stand-in for the support library's shrunk notification builder, handing each call on to
 * android.app.Notification.Builder: a(boolean) auto-cancel, a(CharSequence) title, a(int) small
 * icon, b(CharSequence) text, a(af) style, b(int) defaults, a(PendingIntent) content intent, a()
 * builds.
 */
public class ag {
	final Notification.Builder builder;

	public ag(Context context) {
		builder = new Notification.Builder(context);
	}

	public ag a(boolean autoCancel) {
		builder.setAutoCancel(autoCancel);
		return this;
	}

	public ag a(CharSequence title) {
		builder.setContentTitle(title);
		return this;
	}

	public ag a(int icon) {
		builder.setSmallIcon(icon);
		return this;
	}

	public ag b(CharSequence text) {
		builder.setContentText(text);
		return this;
	}

	public ag a(af style) {
		builder.setStyle(style.style);
		return this;
	}

	public ag b(int defaults) {
		builder.setDefaults(defaults);
		return this;
	}

	public ag a(PendingIntent intent) {
		builder.setContentIntent(intent);
		return this;
	}

	public Notification a() {
		return builder.build();
	}
}
