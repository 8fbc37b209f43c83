/*
 * Tests the main screen's start-up paths, each on its own launch through Host: a fix shown only
 * after the location permission is asked for and granted, a missing fix that prompts the user and
 * then fetches weather once a fix arrives, the settings dialog's share, help and team actions, the
 * GPS-off prompt, and the restart that replaces the activity. Which path a test takes depends on
 * what it sets before launch: the permission grant, the last known fix and whether the GPS
 * provider is enabled. Intents started by the activity are read one at a time from Robolectric's
 * queue.
 */
package talrinix.knowmyplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.WebApis;

/** J1, J8, J9 and J11: the main screen, its settings dialog, the GPS prompt and coming back. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void fixShowsCoordinatesAfterAskingPermission() {
        // No grant comes before launch, so the activity has to request the permission, and the
        // latitude stays empty until it is answered.
        Host.fix("12.97", "77.59");
        ActivityController<MainActivity> controller = Host.launch();
        MainActivity asking = controller.get();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("", ((TextView) asking.findViewById(R.id.tv_latitude)).getText().toString());

        // The grant is recorded in the shadow application before the result callback, so any
        // permission check made in that callback sees it.
        Host.grantLocation();
        asking.onRequestPermissionsResult(PackageManager.PERMISSION_GRANTED,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Runs the work the callback posted to the main looper, which fills the coordinate views.
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = controller.get();
        assertEquals("  Latitude: 12.97", ((TextView) activity.findViewById(R.id.tv_latitude)).getText().toString());
        assertEquals("  Longitude: 77.59", ((TextView) activity.findViewById(R.id.tv_longitude)).getText().toString());
    }

    @Test
    public void noFixAsksToTurnOnLocationAndTheFirstFixFetchesWeather() throws Exception {
        WebApis.start(Path.of("stubs/data"));
        Host.grantLocation();
        // A null latitude clears the network provider's last known location, so the activity
        // starts with no fix.
        Host.fix(null, null);
        MainActivity activity = Host.launch().get();

        assertEquals("Turn on your location", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_latitude)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(12.97);
        fix.setLongitude(77.59);
        // simulateLocation delivers the fix to the listeners registered with LocationManager. The
        // temperature panel then fills from the sample weather data, so a first fix arriving late
        // must still start the weather fetch.
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
        Host.await(activity, R.id.tv_temperature, "20");
    }

    @Test
    public void settingsDialogSharesHelpsAndShowsTeam() {
        Host.grantLocation();
        MainActivity activity = Host.launch().get();
        // Opens the settings dialog; ShadowDialog.getLatestDialog returns the most recent dialog
        // shown.
        activity.findViewById(R.id.imageButtonsetting).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());

        settings.findViewById(R.id.btn_share).performClick();
        // The share and help buttons each start a chooser wrapping the real intent, which chosen
        // unwraps.
        Intent share = chosen(activity);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Let me recommend you this application."));

        settings.findViewById(R.id.btn_help).performClick();
        Intent help = chosen(activity);
        assertEquals("message/rfc822", help.getType());
        assertEquals("support@knowmyplace.example", help.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        settings.findViewById(R.id.btn_developer).performClick();
        Dialog team = ShadowDialog.getLatestDialog();
        // The team button must show a second dialog, not reuse the settings one.
        assertNotSame(settings, team);
        assertTrue(team.isShowing());
    }

    private static Intent chosen(MainActivity activity) {
        // getNextStartedActivity removes the intent it returns from the queue, so each call reads
        // the next started activity; share must be read before help.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // This typed getParcelableExtra overload exists from API 33, so the test needs Robolectric
        // to run at that SDK level or higher.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    @Test
    public void gpsOffPromptsForLocationSettings() {
        Host.grantLocation();
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // GPS is turned off before launch so that the status check at start-up shows its prompt.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity activity = Host.launch().get();

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your GPS seems to be disabled, do you want to enable it?",
                shadowOf(prompt).getMessage().toString());
        // The prompt cannot be dismissed with back; only its two buttons close it.
        assertFalse(shadowOf(prompt).isCancelable());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the system location settings; reading the intent here also
        // consumes it, which the final assertNull relies on.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Calling statusCheck directly shows a fresh prompt while GPS is still off.
        activity.statusCheck();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isShowing());
        // The negative button closes the prompt without starting any activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void comingBackStartsAFreshMainActivity() {
        Host.grantLocation();
        ActivityController<MainActivity> controller = Host.launch();
        // Coming back through restart makes the activity start a new MainActivity and finish
        // itself.
        controller.pause().stop().restart();

        Intent fresh = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), fresh.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }
}
