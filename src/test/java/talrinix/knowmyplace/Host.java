package talrinix.knowmyplace;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The host's part, as the device and its user play it for Start and the tests. */
final class Host {
    private Host() {
    }

    /** The user taps Allow on the location permission. */
    static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The device's network fix, or none for a null latitude. */
    static void fix(String latitude, String longitude) {
        Application app = RuntimeEnvironment.getApplication();
        Location location = null;
        if (latitude != null) {
            location = new Location(LocationManager.NETWORK_PROVIDER);
            location.setLatitude(Double.parseDouble(latitude));
            location.setLongitude(Double.parseDouble(longitude));
            location.setTime(System.currentTimeMillis());
        }
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    /**
     * Launches MainActivity as the app's process would, with Glide new: its singleton outlives
     * Robolectric's application between tests, and a load left running by an earlier test would
     * hold every later load of the same image.
     */
    static ActivityController<MainActivity> launch() {
        try {
            Method tearDown = Glide.class.getDeclaredMethod("tearDown");
            tearDown.setAccessible(true);
            tearDown.invoke(null);
            Field manager = RequestManagerRetriever.class.getDeclaredField("applicationManager");
            manager.setAccessible(true);
            manager.set(RequestManagerRetriever.get(), null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Waits until the activity's text view shows the expected text, and asserts it. */
    static void await(Activity activity, int id, String expected) {
        TextView view = activity.findViewById(id);
        idleUntil(() -> view.getText().toString().equals(expected));
        assertEquals(expected, view.getText().toString());
    }

    /** Runs the main thread's due work for the given time, so that fetches under way can end. */
    static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** Runs the main thread's due work until done says so, for at most 20 seconds. */
    static boolean idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }
}
