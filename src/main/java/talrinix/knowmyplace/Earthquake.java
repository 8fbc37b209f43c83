/*
 * An activity that downloads the USGS earthquake summary GeoJSON feed and shows it, unparsed, in a
 * JsonViewLayout. In onCreate the layout is set first, then a Needle background thread reads the
 * whole response into json_res. A runnable posted to the main thread logs that string and binds it
 * to the view. If the download fails, the stack trace is printed and the view is never bound.
 */
package talrinix.knowmyplace;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.dandan.jsonhandleview.library.JsonViewLayout;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import needle.Needle;

public class Earthquake extends AppCompatActivity {

    String requestUrl="https://earthquake.usgs.gov/earthquakes/feed/v1.0/summary/4.5_day.geojson";
    /**
     * Written on the background thread and read in the main-thread runnable; it is assigned before
     * that runnable is posted.
     */
    String json_res;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before the main-thread runnable calls findViewById, or the jsonView lookup
        // finds nothing.
        setContentView(R.layout.activity_earthquake);

        Needle.onBackgroundThread().execute(new Runnable() {
            @Override
            public void run() {

                try {


                    URL url = new URL(requestUrl);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    InputStream inputStream = httpURLConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                    String line;
                    StringBuilder stringBuilder = new StringBuilder();

                    while ((line = bufferedReader.readLine()) != null) {

                        // Line endings removed by readLine are put back here; trim below drops
                        // only the final one.
                        stringBuilder.append(line + "\n");
                    }

                    httpURLConnection.disconnect();
                    json_res = stringBuilder.toString().trim();


                    Needle.onMainThread().execute(new Runnable() {
                        @Override
                        public void run() {


                            Log.d("earthqk",json_res);
                            JsonViewLayout jsonViewLayout = findViewById(R.id.jsonView);
                            // The raw text is passed as-is, so any malformed or empty body goes
                            // straight to the view.
                            jsonViewLayout.bindJson(json_res);
                        }
                    });

                }catch(Exception e){

                    // On any download error the view stays unbound and only a stack trace is
                    // printed.
                    e.printStackTrace();
                }
            }
        });

    }
}
