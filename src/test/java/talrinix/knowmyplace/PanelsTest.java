/*
 * Tests each main-screen panel, and the earthquake screen, against responses served by WebApis
 * from the sample data folder. Before each test, the app is launched with location granted and a
 * fix set, and every panel fills asynchronously, so assertions wait through Host for the expected
 * text. To test another response, serve swaps in a copy of the data with one file rewritten.
 * fetchAir or fetchWeather then builds a new request task directly on the activity's views, so the
 * swap takes effect without relaunching.
 */
package talrinix.knowmyplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.emredavarci.circleprogressbar.CircleProgressBar;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.moos.library.HorizontalProgressView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.WebApis;

/** J2, J3, J4, J6 and J7: the panels and the earthquake screen, fed by the web-API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PanelsTest {
    private static final Path DATA = Path.of("stubs/data");
    /**
     * WebApis matches requests only by path and ignores the query, so these coordinates and this
     * key never affect the response.
     */
    private static final String WEATHER_URL = "https://api.openweathermap.org/data/2.5/weather?lat=1&lon=2&appid=key";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MainActivity activity;

    @Before
    public void launch() throws Exception {
        WebApis.start(DATA);
        Host.grantLocation();
        Host.fix("12.97", "77.59");
        activity = Host.launch().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Serves the sample data with one file replaced from now on. */
    private void serve(String file, String content) throws Exception {
        // Every sample file is copied first, so the other endpoints keep answering while one file
        // is replaced.
        Path data = folder.newFolder().toPath();
        for (Path sample : Files.newDirectoryStream(DATA)) {
            Files.copy(sample, data.resolve(sample.getFileName()));
        }
        // writeString by default truncates the copied sample and writes the new content in its
        // place.
        Files.writeString(data.resolve(file), content);
        // The server is already running, so this only points it at the new folder for the
        // following requests.
        WebApis.start(data);
    }

    @Test
    public void airQualityPanel() {
        Host.await(activity, R.id.tv_aqi, " 72");
        // The sample index 72 falls in the yellow band.
        assertEquals(Color.parseColor("#FFFF00"), ((TextView) activity.findViewById(R.id.tv_aqi)).getCurrentTextColor());
        assertEquals("  Peenya, Bengaluru, India", text(R.id.tv_sourceLocation));
        assertEquals("  4.6", text(R.id.tv_co));
        assertEquals("  21.3", text(R.id.tv_o3));
        assertEquals("  3.1", text(R.id.tv_so2));
    }

    @Test
    public void aqiColourBands() throws Exception {
        Host.await(activity, R.id.tv_aqi, " 72");
        // Each pair sits just either side of a band edge, with value and expected colour. Below 50
        // is green (49.9 gives #228B22), 50 up to 100 is yellow, 100 up to 150 is orange, and 150
        // gives red. The value is echoed in the panel as sent, so "49.9" shows as " 49.9".
        String[][] bands = {{"49.9", "#228B22"}, {"50", "#FFFF00"}, {"99.9", "#FFFF00"}, {"100", "#FFA500"},
                {"149.9", "#FFA500"}, {"150", "#FF0000"}};
        for (String[] band : bands) {
            serve("waqi.json", "{\"data\": {\"aqi\": " + band[0] + ", \"city\": {\"name\": \"x\"},"
                    + " \"iaqi\": {\"co\": {\"v\": 1}, \"o3\": {\"v\": 2}, \"so2\": {\"v\": 3}}}}");
            fetchAir();
            // Waiting for this band's own text ensures the new response has arrived before its
            // colour is read. The value is passed as the message so a failure names the band.
            Host.await(activity, R.id.tv_aqi, " " + band[0]);
            assertEquals(band[0], Color.parseColor(band[1]), ((TextView) activity.findViewById(R.id.tv_aqi)).getCurrentTextColor());
        }
    }

    @Test
    public void stationWithNoCurrentAqiStillShowsItsReadings() throws Exception {
        Host.await(activity, R.id.tv_aqi, " 72");
        // A string "-" in place of a number must still show as " -", with the station name and
        // pollutant readings filled as usual.
        serve("waqi.json", "{\"data\": {\"aqi\": \"-\", \"city\": {\"name\": \"Hebbal\"},"
                + " \"iaqi\": {\"co\": {\"v\": 1}, \"o3\": {\"v\": 2}, \"so2\": {\"v\": 3}}}}");
        fetchAir();
        Host.await(activity, R.id.tv_aqi, " -");
        assertEquals("  Hebbal", text(R.id.tv_sourceLocation));
        assertEquals("  3", text(R.id.tv_so2));
    }

    private void fetchAir() {
        // The test waits for the result with no further call, so building the BackgroundTask alone
        // must start the air-quality request.
        new BackgroundTask(activity.findViewById(R.id.tv_aqi), activity.findViewById(R.id.tv_sourceLocation),
                activity.findViewById(R.id.tv_co), activity.findViewById(R.id.tv_o3), activity.findViewById(R.id.tv_so2),
                (CircleProgressBar) activity.findViewById(R.id.progressBar),
                (HorizontalProgressView) activity.findViewById(R.id.co_progressView_horizontal),
                (HorizontalProgressView) activity.findViewById(R.id.o3_progressView_horizontal),
                (HorizontalProgressView) activity.findViewById(R.id.so2_progressView_horizontal));
    }

    private void fetchWeather() {
        // As with fetchAir, construction alone starts the request, here for WEATHER_URL.
        new Weather(WEATHER_URL, activity.findViewById(R.id.tv_temperature), activity.findViewById(R.id.tv_sky),
                activity.findViewById(R.id.tv_ptessure), activity.findViewById(R.id.tv_humidity),
                activity.findViewById(R.id.tv_sealevel), (CircularProgressBar) activity.findViewById(R.id.humidity_progressBar));
    }

    @Test
    public void weatherPanelInWholeCelsius() throws Exception {
        // The panel shows whole degrees Celsius. The replacement data below gives 263.15 K, and
        // 263.15 − 273.15 = −10, shown as "-10".
        Host.await(activity, R.id.tv_temperature, "20");
        assertEquals("scattered clouds", text(R.id.tv_sky));
        assertEquals("1012 mbar  ", text(R.id.tv_ptessure));
        assertEquals("64 %", text(R.id.tv_humidity));
        assertEquals(" 1013  (Sea Level)", text(R.id.tv_sealevel));
        // The bar is read only after the looper clock has run three seconds, which is when the
        // test expects it at 64, matching the "64 %" text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(64f, ((CircularProgressBar) activity.findViewById(R.id.humidity_progressBar)).getProgress(), 0.01);

        serve("weather.json", "{\"weather\": [{\"description\": \"snow\"}],"
                + " \"main\": {\"temp\": 263.15, \"pressure\": 1030, \"humidity\": 80, \"sea_level\": 1030}}");
        fetchWeather();
        Host.await(activity, R.id.tv_temperature, "-10");
    }

    @Test
    public void responseMissingAKeyLeavesThePanel() throws Exception {
        Host.await(activity, R.id.tv_temperature, "20");
        // Everything but sea_level is present in this response, and the whole panel, temperature
        // and sky included, must stay as it was.
        serve("weather.json", "{\"weather\": [{\"description\": \"snow\"}],"
                + " \"main\": {\"temp\": 263.15, \"pressure\": 1030, \"humidity\": 80}}");
        int served = WebApis.served("/data/2.5/weather");
        fetchWeather();
        // The request must first be seen at the server; the extra second lets its response be
        // handled before the old values are checked.
        assertTrue(Host.idleUntil(() -> WebApis.served("/data/2.5/weather") > served));
        Host.settle(1000);
        assertEquals("20", text(R.id.tv_temperature));
        assertEquals("scattered clouds", text(R.id.tv_sky));
    }

    @Test
    public void countryPanelWithFlag() {
        Host.await(activity, R.id.tv_currency, "Currency       Indian Rupee (₹)");
        assertEquals("Continent      Asia", text(R.id.tv_continent_name));
        assertEquals("Country        India", text(R.id.tv_country_name));
        assertEquals("Capital        New Delhi", text(R.id.tv_state));
        assertEquals("Calling Code   +91", text(R.id.tv_callingcode));
        assertEquals("Country TID    .in", text(R.id.tv_coountrytid));
        assertEquals("en-IN,hi,bn", text(R.id.tv_languages));
        ImageView flag = activity.findViewById(R.id.imageViewflag);
        // The flag loads through Glide after the text fields fill, so the test waits for a
        // drawable. Host.launch resets Glide so that a load from an earlier test cannot hold this
        // one.
        assertTrue(Host.idleUntil(() -> flag.getDrawable() != null));
        Drawable image = flag.getDrawable();
        assertEquals(60, image.getIntrinsicWidth());
        assertEquals(40, image.getIntrinsicHeight());
    }

    @Test
    public void astronomyPanel() {
        Host.await(activity, R.id.tv_daylength, "day lenght    11:44");
        assertEquals("sun rise  :     06:21", text(R.id.tv_sunrise));
        assertEquals("sun set        18:05", text(R.id.tv_sunset));
        assertEquals("moon rise :     09:47", text(R.id.tv_moonrise));
        assertEquals("moon set       21:30", text(R.id.tv_moonset));
    }

    @Test
    public void earthquakeScreenShowsTheFeedAsATree() {
        activity.findViewById(R.id.btn_earthquake).performClick();
        // The button shows a hint toast and starts Earthquake, but Robolectric only records that
        // intent, so the screen is built separately below.
        assertEquals("Click on [+] to expand earthquake result..", ShadowToast.getTextOfLatestToast());
        assertEquals(Earthquake.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Earthquake screen = Robolectric.buildActivity(Earthquake.class).setup().get();
        LinearLayout tree = screen.findViewById(R.id.jsonView);
        // The feed arrives asynchronously; the first child appears once bindJson has run.
        assertTrue(Host.idleUntil(() -> tree.getChildCount() > 0));
        TextView root = (TextView) tree.getChildAt(0);
        // The root line has an empty key, so only its marker shows.
        assertEquals("[+] ", root.getText().toString());
        root.performClick();
        assertEquals("[-] ", root.getText().toString());
        // Each header is followed by its own child layout, so after the tap the root's children
        // sit at index 1. Their order follows the feed file, because Android's JSONObject keeps
        // keys in insertion order.
        LinearLayout children = (LinearLayout) tree.getChildAt(1);
        assertEquals("type: FeatureCollection", ((TextView) children.getChildAt(0)).getText().toString());
        assertEquals("[+] metadata", ((TextView) children.getChildAt(1)).getText().toString());
    }
}
