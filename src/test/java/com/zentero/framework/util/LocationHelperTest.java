/*
 * Tests LocationHelper's network-provider requests with Robolectric's ShadowLocationManager, which
 * simulates location fixes and lists the active requests. The instance initializer clears the
 * singleton before every test so no cached location or pending request leaks between tests.
 */
package com.zentero.framework.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {
	Application app = RuntimeEnvironment.getApplication();
	ShadowLocationManager lm = shadowOf(app.getSystemService(LocationManager.class));
	List<Location> heard = new ArrayList<>();
	LocationHelper helper;

	{
		// JUnit builds a new test object for each test, so this runs before each one and
		// getInstance builds a fresh helper.
		LocationHelper.instance = null;
		helper = LocationHelper.getInstance(app);
	}

	void fix(double lat) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		lm.simulateLocation(l);
		// Idling delivers the simulated fix to listeners that run on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	boolean requesting() {
		return !lm.getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty();
	}

	@Test
	public void networkFixReachesCallbackAndIsCached() {
		// The first fix is expected to reach the callback and end the updates; a second request is
		// answered at once with the same cached object, without a new update request.
		helper.requestLocation((loc, h) -> heard.add(loc));
		assertTrue(requesting());
		fix(31.2);
		assertEquals(31.2, heard.get(0).getLatitude(), 0);
		assertFalse(requesting());
		helper.requestLocation((loc, h) -> heard.add(loc));
		assertEquals(2, heard.size());
		assertSame(heard.get(0), heard.get(1));
		assertFalse(requesting());
	}

	@Test
	public void timeoutAndSilentLocate() {
		helper.requestLocation((loc, h) -> heard.add(loc));
		// The request is expected to time out after exactly 5000 ms: nothing at 4999 ms, a null
		// location at 5000 ms, and updates stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
		assertTrue(heard.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals("[null]", heard.toString());
		assertFalse(requesting());

		// locate is expected to refresh the cached location without calling the earlier callback
		// again.
		helper.locate();
		fix(40);
		assertEquals(40, helper.getLocation().getLatitude(), 0);
		assertEquals(1, heard.size());
		assertFalse(requesting());
	}
}
