/*
 * Run support for the app under Robolectric (its host here): starts the service stand-in and points
 * Java's HTTP proxy setting at it, lets the main looper and the app's worker threads run until a
 * condition holds, and tells what a screen shows.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

public final class AppRun {

	/** Starts the stand-in on a free port; the app's requests reach it through the proxy setting. */
	public static ServiceStandIn startService() throws IOException {
		ServiceStandIn service = new ServiceStandIn(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(service.getPort()));
		System.setProperty("http.nonProxyHosts", "");
		return service;
	}

	/** Runs the main looper, 16 ms of its clock at a time, until the condition holds; fails after 15 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The activity's name and the texts it shows, one a line. */
	public static String screenText(Activity activity) {
		StringBuilder text = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
		collect(activity.getWindow().getDecorView(), text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			text.append("  ").append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), text);
	}
}
