/*
 * Constructing a Weather object starts a background download of a weather JSON response, pulls the
 * first "weather" entry's description and the "main" block's temperature, pressure, humidity and
 * sea level, then posts a task to the main thread that writes them into the views. The parsed
 * values move between the two threads through instance fields, which are set before the
 * main-thread task is queued. A failure while fetching or parsing is caught and printed before any
 * view is changed. Temperature is shown as whole degrees Celsius derived from a Kelvin reading.
 */
package talrinix.knowmyplace;

import android.util.Log;
import android.widget.TextView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import needle.Needle;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches weather JSON from the URL given as requestUrl and shows temperature, sky, pressure,
 * humidity and sea level in the supplied views.
 */
public class Weather {

    private String requestUrl;
    private String weather;
    private String sky;
    private String pressure;
    private String humidity;
    private String sealevel;
    private String resultTemperature;
    /**
     * Holds the Kelvin reading's integer part, which is later converted into the Celsius fields
     * below.
     */
    private int temperature;
    private int celcius;
    /**
     * Stays null if the Kelvin value cannot be parsed, so the temperature view is then set to
     * null, which leaves it empty.
     */
    private String finalCelcius;
    TextView tvTemperature;
    TextView tvsky;
    TextView tvPressure;
    TextView tvHumidity;
    TextView tvSealevel;
    CircularProgressBar circularProgressBar;
    private String place;


    /**
     * All views and the progress bar are stored before the fetch starts, because the main-thread
     * task reads them through these fields.
     */
    public Weather(String requestUrl, TextView tvTemperature, TextView tvsky, TextView tvPressure, TextView tvHumidity, TextView tvSealevel, CircularProgressBar circularProgressBar) {
        this.requestUrl = requestUrl;
        this.tvTemperature = tvTemperature;
        this.tvsky = tvsky;
        this.tvPressure = tvPressure;
        this.tvHumidity = tvHumidity;
        this.tvSealevel = tvSealevel;
        this.circularProgressBar = circularProgressBar;
        // Runs last, so the background task always sees requestUrl and every view already
        // assigned.
        getWeather();
    }

    private void getWeather() {
        // The network call runs off the main thread, since Android rejects network access on the
        // UI thread.
        Needle.onBackgroundThread().execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        URL weatherURL = new URL(requestUrl);
                                                        HttpURLConnection httpURLConnection = (HttpURLConnection) weatherURL.openConnection();
                                                        InputStream inputStream = httpURLConnection.getInputStream();
                                                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                                                        StringBuilder stringBuilder = new StringBuilder();
                                                        String line;
                                                        // Each line is joined with a newline, and the
                                                        // trailing one is removed by trim() below.
                                                        while ((line = bufferedReader.readLine()) != null) {
                                                            stringBuilder.append(line + "\n");
                                                        }
                                                        httpURLConnection.disconnect();
                                                        String jsonResponseString = stringBuilder.toString().trim();
                                                        JSONObject jsonLocation;
                                                        JSONObject jsonMain;

                                                        JSONObject jsonWeather;
                                                        jsonLocation = new JSONObject(jsonResponseString);
                                                        // The "weather" value is read back as its JSON text
                                                        // and then parsed again as an array.
                                                        weather = jsonLocation.getString("weather");

                                                        JSONArray winfo = new JSONArray(weather);
                                                        // Only the first entry is used; an empty array
                                                        // throws a JSONException, which the outer catch
                                                        // handles.
                                                        jsonWeather = winfo.getJSONObject(0);
                                                        sky = jsonWeather.getString("description");

                                                        jsonMain = jsonLocation.getJSONObject("main");
                                                        resultTemperature = jsonMain.getString("temp");
                                                        try {
                                                            // Temperature comes in Kelvin; keep the integer part and convert to Celsius
                                                            String kelvinPart = resultTemperature.substring(0, 3);
                                                            // The first three characters are taken as whole
                                                            // Kelvin, e.g. "293.15" becomes "293", then 293 -
                                                            // 273 = 20 and finalCelcius = "20".
                                                            temperature = Integer.valueOf(kelvinPart.trim());

                                                            // Subtracts 273 rather than 273.15, so the fraction
                                                            // is dropped, not rounded.
                                                            celcius = temperature - 273;
                                                            finalCelcius = String.valueOf(celcius);

                                                            Log.d("kelvin", resultTemperature);
                                                            Log.d("celcius", kelvinPart);
                                                        } catch (NumberFormatException e) {
                                                        }


                                                        // Numeric JSON values come back as text; if
                                                        // "sea_level" or any other key is missing, a
                                                        // JSONException skips the whole UI update.
                                                        pressure = jsonMain.getString("pressure");
                                                        humidity = jsonMain.getString("humidity");
                                                        sealevel = jsonMain.getString("sea_level");


                                                        Log.d("json string for weather", sky);

                                                        // Views may only be changed on the main thread, so
                                                        // the update is handed to Needle's main-thread
                                                        // executor.
                                                        Needle.onMainThread().execute(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                tvTemperature.setText(null);
                                                                tvTemperature.setText(finalCelcius);

                                                                tvsky.setText(null);
                                                                tvsky.setText(sky);

                                                                tvPressure.setText(null);
                                                                tvPressure.setText(pressure + " mbar  ");

                                                                tvHumidity.setText(null);
                                                                tvHumidity.setText(humidity + " %");
                                                                // The humidity text is parsed as the percentage for
                                                                // the bar, e.g. "65" gives 65f, animated over 2500
                                                                // ms.
                                                                circularProgressBar.setProgressWithAnimation(Float.parseFloat(humidity), 2500);
                                                                tvSealevel.setText(null);
                                                                tvSealevel.setText(" " + sealevel + "  (Sea Level)");


                                                            }
                                                        });
                                                    } catch (Exception e) {
                                                        // Catches network, JSON and index errors from the
                                                        // background task; the views keep their previous
                                                        // text.
                                                        e.printStackTrace();
                                                    }

                                                }


                                            }
        );
    }


}
