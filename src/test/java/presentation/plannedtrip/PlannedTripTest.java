package presentation.plannedtrip;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;

import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import presentation.home.Trip;
import presentation.plannedtrip.timeselection.TimeSelection;
import source.servlets.TripPlannerRequest;
import source.util.DateUtil;
import standin.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Tabs.class, RealTabs.Manager.class })
public class PlannedTripTest {

	@BeforeClass
	public static void startStandIn() {
		BackendServer.ensureStarted();
	}

	/** A trip between two points, built as Home builds it (depart now). */
	static Trip trip(double fromLat, double fromLon, double toLat, double toLon) {
		TripPlannerRequest request = new TripPlannerRequest(new GeoPoint((int) (fromLat * 1E6), (int) (fromLon * 1E6)),
				new GeoPoint((int) (toLat * 1E6), (int) (toLon * 1E6)), "PINEHAVEN");
		Date now = new Date();
		request.setDateTime(now.getTime());
		request.setDate(DateUtil.dateToStringMdyy(now));
		request.setTime(DateUtil.dateToStringHH24colonMM(now));
		request.setArriveBy("false");
		Trip trip = new Trip();
		trip.setRequest(request);
		return trip;
	}

	static PlannedTripTabWidget open(Trip trip) throws Exception {
		Intent intent = new Intent().putExtra("TimeDetails", trip);
		return Robolectric.buildActivity(PlannedTripTabWidget.class, intent).setup().get();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	static ListView list(Activity a) {
		return find(a.getWindow().getDecorView(), ListView.class);
	}

	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v) && v.getVisibility() == View.VISIBLE)
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null)
					return t;
			}
		return null;
	}

	static String texts(View v) {
		StringBuilder b = new StringBuilder();
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
			b.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	@Test
	public void itineraries() throws Exception {
		// 215 4th Street to Pinehaven University: route 1 along 4th Street
		PlannedTripTabWidget tabs = open(trip(44.0502, -123.0963, 44.0508, -123.0768));
		TimeSelection times = (TimeSelection) tabs.getCurrentActivity();
		waitFor(() -> times.getPlannedTrip().getItinerary().length > 0);
		ListView lv = list(times);
		assertNotNull(lv);
		System.out.println(lv.getCount() + " rows");
		View row = lv.getAdapter().getView(0, null, lv);
		System.out.println(texts(row));
	}
}
