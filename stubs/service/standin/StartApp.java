/*
 * Starts the app under Robolectric (its host here) with the service stand-in: launches MapActivity,
 * the launcher, lets it hand on to TrainLineActivity and prints each screen it reaches.
 * Run: mvn -q test -Dtest=StartApp
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.ListView;

import com.torlavik.socialapp.MapActivity;
import com.torlavik.socialapp.R;
import com.torlavik.socialapp.TrainLineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ServiceStandIn service = AppRun.startService();
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		Activity splash = Robolectric.buildActivity(MapActivity.class).setup().get();
		System.out.println(AppRun.screenText(splash));
		AppRun.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);

		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity lines = Robolectric.buildActivity(TrainLineActivity.class, next).setup().get();
		ListView list = (ListView) lines.findViewById(R.id.listTrainLines);
		AppRun.waitFor(() -> list.getChildCount() > 0);
		System.out.println(AppRun.screenText(lines));
		service.stop();
	}
}
