/*
 * Checks two behaviours of a Robolectric-launched MainActivity: the area panel filled from the
 * device geocoder, and the pull-to-refresh listener. Before each test, the sample data folder is
 * served, the geocoder answer and a network fix are set, and the activity is launched through
 * Host; all of these come before launch, so the first lookup and fetches see them. The refresh
 * test counts requests per endpoint before and after a pull, so any new request can be credited to
 * the refresh. The timer test advances the main looper's clock by an hour to count scheduled
 * air-quality fetches.
 */
package talrinix.knowmyplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.GeocoderShadow;
import standin.WebApis;

/** J5 and J10: the area panel through the device's geocoder, and pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class AreaAndRefreshTest {
    /**
     * Paired by index with the panels array in the refresh test (tv_aqi with "/feed/here/",
     * tv_temperature with the weather path, tv_currency with "/ipgeo", tv_daylength with
     * "/astronomy"), so the two orders must stay aligned.
     */
    private static final String[] ENDPOINTS = {"/feed/here/", "/data/2.5/weather", "/ipgeo", "/astronomy"};
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() throws Exception {
        // WebApis creates its server on the first call only; later calls just switch the folder it
        // reads, so calling this before every test is harmless.
        WebApis.start(Path.of("stubs/data"));
        GeocoderShadow.answer("12 MG Road, Bengaluru", "Bangalore");
        Host.grantLocation();
        Host.fix("12.97", "77.59");
        controller = Host.launch();
        activity = controller.get();
    }

    private TextView view(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void areaPanelKeepsTheDistrictWhenNoneComes() {
        // Waiting for the first address guarantees the launch-time lookup has finished before the
        // geocoder answer changes below.
        Host.await(activity, R.id.tv_location, " 12 MG Road, Bengaluru");
        assertEquals(" | Bangalore", view(R.id.tv_district).getText().toString());

        // A null district makes the geocoder's Address carry no sub-admin area. Building a MyArea
        // on the same two views starts a second lookup with no further call, and the district view
        // must keep " | Bangalore".
        GeocoderShadow.answer("4 Church Street, Bengaluru", null);
        new MyArea(activity, "12.97", "77.59", view(R.id.tv_location), view(R.id.tv_district));
        Host.await(activity, R.id.tv_location, " 4 Church Street, Bengaluru");
        assertEquals(" | Bangalore", view(R.id.tv_district).getText().toString());
    }

    @Test
    public void pullRunsStatusCheckAndEveryFetchAgain() throws Exception {
        Host.await(activity, R.id.tv_location, " 12 MG Road, Bengaluru");
        int[] panels = {R.id.tv_aqi, R.id.tv_temperature, R.id.tv_currency, R.id.tv_daylength};
        int[] before = new int[ENDPOINTS.length];
        for (int i = 0; i < ENDPOINTS.length; i++) {
            int panel = panels[i];
            // Each panel must show text before its count is taken, so its launch-time request is
            // already answered and any later increase comes from the refresh.
            assertTrue(Host.idleUntil(() -> view(panel).getText().length() > 0));
            before[i] = WebApis.served(ENDPOINTS[i]);
        }
        // No dialog exists yet, so the dialog asserted after the pull can only come from the
        // status check that the refresh runs.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With GPS reported off, that status check has a reason to show its prompt.
        shadowOf(activity.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        GeocoderShadow.answer("4 Church Street, Bengaluru", "Bangalore Urban");

        SwipeRefreshLayout pull = activity.findViewById(R.id.pullToRefresh);
        // The spinner is switched on first so that the later assertFalse proves the listener
        // turned it off, not that it was never on.
        pull.setRefreshing(true);
        pull();

        assertFalse(pull.isRefreshing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        Host.await(activity, R.id.tv_district, " | Bangalore Urban");
        for (int i = 0; i < ENDPOINTS.length; i++) {
            int served = before[i];
            String endpoint = ENDPOINTS[i];
            // The endpoint is passed as the failure message, naming whichever fetch was not
            // repeated.
            assertTrue(endpoint, Host.idleUntil(() -> WebApis.served(endpoint) > served));
        }
    }

    /** The user pulls the screen down: the app's own listener runs. */
    private void pull() throws Exception {
        // The support library's private mListener field holds the activity's OnRefreshListener,
        // and calling it directly stands in for a drag gesture; if that field is renamed,
        // getDeclaredField throws.
        SwipeRefreshLayout pull = activity.findViewById(R.id.pullToRefresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
    }

    /** Lets the fetches under way end, then runs the timers for an hour: the air-quality requests made. */
    private static int airRequestsInAnHour() {
        // Two real seconds let fetches already under way finish, so they are not counted. idleFor
        // then moves the paused looper's clock an hour ahead, running every timer due in that
        // span, and the second settle lets the requests those timers started reach the server.
        Host.settle(2000);
        int before = WebApis.served("/feed/here/");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        Host.settle(2000);
        return WebApis.served("/feed/here/") - before;
    }

    @Test
    public void pullsRestartTheTimersAndDestroyEndsThemWithTheLocationUpdates() throws Exception {
        pull();
        pull();
        // Two pulls on top of launch still give one air request per hour, so each pull must
        // replace the running timer rather than add another.
        assertEquals(1, airRequestsInAnHour());

        LocationManager locations = activity.getSystemService(LocationManager.class);
        controller.pause().stop().destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        // After destroy, the location listeners are gone and no timer fires at all within the
        // hour.
        assertEquals(0, airRequestsInAnHour());
    }
}
