/*
 * Fetches the WAQI air-quality feed for "here" and shows the overall index, the station's city
 * name and the CO, O3 and SO2 readings. The constructor stores the text views, the circular
 * progress bar and three horizontal bars, then starts the fetch at once. The network read and JSON
 * parsing run on a Needle background thread. The parsed strings are held in private fields and
 * read by a runnable posted to the main thread, which writes text, sets the index colour band and
 * animates the pollutant bars. Parsing finishes completely before that post, so a missing key
 * leaves every view unchanged.
 */
package talrinix.knowmyplace;

import android.graphics.Color;
import android.widget.TextView;

import com.emredavarci.circleprogressbar.CircleProgressBar;
import com.moos.library.HorizontalProgressView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import needle.Needle;

import org.json.JSONObject;

public class BackgroundTask  {


    String requestUrl="https://api.waqi.info/feed/here/?token=YOUR_WAQI_TOKEN";

    private String aqi;
    private String location;

    private String coValue;
    private String o3Value;
    private String so2Value;

    TextView tvaqi;
    TextView tvsourceLocation;

    TextView tvco;
    TextView tvo3;
    TextView tvso2;

    CircleProgressBar progressBar;

    HorizontalProgressView coHorizontalProgressView;
    HorizontalProgressView o3HorizontalProgressView;
    HorizontalProgressView so2HorizontalProgressView;


    public BackgroundTask(TextView tvaqi, TextView tvsourceLocation, TextView tvco, TextView tvo3, TextView tvso2, CircleProgressBar progressBar, HorizontalProgressView coHorizontalProgressView, HorizontalProgressView o3HorizontalProgressView, HorizontalProgressView so2HorizontalProgressView) {

        this.tvaqi = tvaqi;
        this.tvsourceLocation = tvsourceLocation;
        this.tvco = tvco;
        this.tvo3 = tvo3;
        this.tvso2 = tvso2;
        this.progressBar = progressBar;
        this.coHorizontalProgressView = coHorizontalProgressView;
        this.o3HorizontalProgressView = o3HorizontalProgressView;
        this.so2HorizontalProgressView = so2HorizontalProgressView;

        //calling the method to get Aqi
        getAqi();
    }


    /**
     * Reads the whole response body line by line into one string before parsing it, then hands all
     * display work to the main thread.
     */
    private void getAqi() {

        Needle.onBackgroundThread().execute(new Runnable() {
            @Override
            public void run() {

                try{


                    URL url=new URL(requestUrl);
                    // For an HTTP error status, getInputStream throws IOException, which is caught
                    // by the outer handler.
                    HttpURLConnection httpURLConnection=(HttpURLConnection)url.openConnection();
                    InputStream inputStream=httpURLConnection.getInputStream();
                    BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(inputStream));
                    String line;
                    StringBuilder stringBuilder=new StringBuilder();
                    while ((line=bufferedReader.readLine())!=null){

                        // readLine removes line endings, so each one is restored here; trim below
                        // drops the trailing newline.
                        stringBuilder.append(line+"\n");
                    }
                    httpURLConnection.disconnect();
                    String json_string=stringBuilder.toString().trim();

                    JSONObject jsonObject=new JSONObject(json_string);
                    // Every value read below sits under the top-level "data" object, and
                    // getJSONObject throws if it is missing.
                    JSONObject data=jsonObject.getJSONObject("data");

                    // Kept as a string and only turned into a number on the main thread, inside
                    // the NumberFormatException guard.
                    aqi=data.getString("aqi");

                    JSONObject city=data.getJSONObject("city");

                    location=city.getString("name");


                    // Each pollutant reading is nested as iaqi.<name>.v; if co, o3 or so2 is
                    // absent, getJSONObject throws and nothing is displayed.
                    JSONObject iaqi=data.getJSONObject("iaqi");

                    JSONObject co;
                    JSONObject o3;
                    JSONObject so2;
                    co=iaqi.getJSONObject("co");
                    coValue=co.getString("v");

                    o3=iaqi.getJSONObject("o3");
                    o3Value=o3.getString("v");

                    so2=iaqi.getJSONObject("so2");
                    so2Value=so2.getString("v");



                    // while parsing the json
                    // is forbiden to touch the ui because we are in background thread at that time
                    // so we need another thread to touch the ui

                    Needle.onMainThread().execute(new Runnable() {
                        @Override
                        public void run() {

                            tvaqi.setText(null);
                            // Set before the numeric parse, so the index text appears even when
                            // the parse below fails.
                            tvaqi.setText(" "+aqi);
                            // A station with no current reading sends a non-numeric aqi such as
                            // "-". It is then shown as text only, with no progress value or colour.
                            try {
                                // When parseFloat throws, the progress value, its label and every
                                // colour step below are skipped together.
                                progressBar.setProgress(Float.parseFloat(aqi));
                                progressBar.setText(aqi);
                                // Colour bands by index: below 50 green, 50 up to 100 yellow, 100
                                // up to 150 orange, and 150 or more red. For example, "120" passes
                                // the first two tests and takes the third branch (orange), while
                                // "150" falls to the final branch (red).
                                if(Float.parseFloat(aqi)<50){
                                    tvaqi.setTextColor(Color.parseColor("#228B22"));
                                    progressBar.setProgressColor(Color.parseColor("#228B22"));
                                    progressBar.setTextColor(Color.parseColor("#228B22"));
                                }
                                else if(Float.parseFloat(aqi)>=50 && Float.parseFloat(aqi)<100){
                                    tvaqi.setTextColor(Color.parseColor("#FFFF00"));
                                    progressBar.setProgressColor(Color.parseColor("#FFFF00"));
                                    progressBar.setTextColor(Color.parseColor("#FFFF00"));
                                }
                                else if(Float.parseFloat(aqi)>=100 && Float.parseFloat(aqi)<150){
                                    tvaqi.setTextColor(Color.parseColor("#FFA500"));
                                    progressBar.setProgressColor(Color.parseColor("#FFA500"));
                                    progressBar.setTextColor(Color.parseColor("#FFA500"));
                                }
                                else {
                                    // Catches every value from 150 upward, with no upper limit.
                                    tvaqi.setTextColor(Color.parseColor("#FF0000"));
                                    progressBar.setProgressColor(Color.parseColor("#FF0000"));
                                    progressBar.setTextColor(Color.parseColor("#FF0000"));
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }


                            tvsourceLocation.setText(null);
                            // Shows the city name taken from data.city.name.
                            tvsourceLocation.setText("  "+location);

                            tvco.setText(null);
                            tvco.setText("  "+coValue);
                            // The end value comes from the same string shown just above, and it is
                            // set before the animation starts.
                            coHorizontalProgressView.setEndProgress(Float.parseFloat(coValue));
                            coHorizontalProgressView.setTrackEnabled(true);
                            coHorizontalProgressView.startProgressAnimation();

                            tvo3.setText(null);
                            tvo3.setText("  "+o3Value);
                            // Same sequence as CO: set the end value, enable the track, then start
                            // the animation.
                            o3HorizontalProgressView.setEndProgress(Float.parseFloat(o3Value));
                            o3HorizontalProgressView.setTrackEnabled(true);
                            o3HorizontalProgressView.startProgressAnimation();

                            tvso2.setText(null);
                            tvso2.setText("  "+so2Value);
                            // Same sequence again for SO2.
                            so2HorizontalProgressView.setEndProgress(Float.parseFloat(so2Value));
                            so2HorizontalProgressView.setTrackEnabled(true);
                            so2HorizontalProgressView.startProgressAnimation();
                        }
                    });

                }
                catch(Exception e){
                    // Only covers the background work; a throw from inside the main-thread
                    // runnable is not caught here.
                    e.printStackTrace();
                }

            }
        });

    }

}
