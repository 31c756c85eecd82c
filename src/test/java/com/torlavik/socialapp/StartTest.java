package com.torlavik.socialapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.widget.ListView;

import com.google.android.gms.maps.MapFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

	@Test
	public void splashHandsOnToTheTrainLines() {
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		MapActivity splash = Robolectric.buildActivity(MapActivity.class).setup().get();
		assertTrue(splash.getFragmentManager().findFragmentById(R.id.map) instanceof MapFragment);

		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		TrainLineActivity lines = openStarted(splash, TrainLineActivity.class);
		ListView list = (ListView) lines.findViewById(R.id.listTrainLines);
		waitFor(() -> list.getCount() > 0);
		assertEquals(3, list.getCount());
		assertEquals("L1 Spikkestad - Lillestrom", list.getItemAtPosition(0));
		assertEquals("R10 Drammen - Lillehammer", list.getItemAtPosition(2));
	}
}
