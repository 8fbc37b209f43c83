/*
 * Fetches the day's sunrise, sunset, moonrise, moonset and day length from the ipgeolocation
 * astronomy endpoint and writes each value into its own TextView. The constructor stores the five
 * views and starts the request at once, so making an instance is what triggers the fetch. Reading
 * and parsing run on a Needle background thread. A second runnable posted to the main thread then
 * sets the text, and the private String fields carry the parsed values between the two threads.
 * Any failure is caught and printed, and the views keep whatever they showed before.
 */
package talrinix.knowmyplace;

import android.util.Log;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import needle.Needle;

import org.json.JSONObject;

public class Astronomy {

    String requestUrl="https://api.ipgeolocation.io/astronomy?apiKey=YOUR_API_KEY ";
    TextView tvsunrise;
    TextView tvsunset;
    TextView tvmoonrise;
    TextView tvmoonset;
    TextView tvdaylenght;

    private String sunrise;
    private String sunset;
    private String moonrise;
    private String moonset;
    private String daylenght;

    public Astronomy(TextView tvsunrise, TextView tvsunset, TextView tvmoonrise, TextView tvmoonset, TextView tvdaylenght) {

        this.tvsunrise=tvsunrise;
        this.tvsunset=tvsunset;
        this.tvmoonrise=tvmoonrise;
        this.tvmoonset=tvmoonset;
        this.tvdaylenght=tvdaylenght;

        // Runs last, so all five views are assigned before the background work can reach them.
        getAstronomy();

    }


    private void getAstronomy() {

        Needle.onBackgroundThread().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    //getting the json
                    URL url=new URL(requestUrl);
                    // For an error status such as 404, getInputStream throws IOException, which
                    // lands in the catch below.
                    HttpURLConnection httpURLConnection=(HttpURLConnection)url.openConnection();
                    InputStream inputStream=httpURLConnection.getInputStream();
                    BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(inputStream));
                    String line;
                    StringBuilder stringBuilder=new StringBuilder();
                    // readLine drops line terminators, so each line gets a newline back; trim
                    // later removes the final one.
                    while ((line=bufferedReader.readLine())!=null){
                        stringBuilder.append(line+"\n");
                    }
                    httpURLConnection.disconnect();
                    String json_string=stringBuilder.toString().trim();
                    Log.d("json string for city",json_string);

                    //parsing the json
                    JSONObject jsonObject=new JSONObject(json_string);

                    // getString throws if a key is absent, and that happens before the main-thread
                    // post, so a partial response updates none of the views.
                    sunrise=jsonObject.getString("sunrise");
                    sunset=jsonObject.getString("sunset");
                    moonrise=jsonObject.getString("moonrise");
                    moonset=jsonObject.getString("moonset");
                    daylenght=jsonObject.getString("day_length");

                    // TextViews may only be changed on the main thread, so the UI writes are
                    // posted there after parsing has finished.
                    Needle.onMainThread().execute(new Runnable() {
                        @Override
                        public void run() {

                            tvsunrise.setText(null);
                            tvsunrise.setText("sun rise  :     "+sunrise);
                            tvsunset.setText(null);
                            tvsunset.setText("sun set     " +
                                    "   "+sunset);
                            tvmoonrise.setText(null);
                            tvmoonrise.setText("moon rise :     "+moonrise);
                            tvmoonset.setText(null);
                            tvmoonset.setText("moon set    " +
                                    "   "+moonset);
                            tvdaylenght.setText(null);
                            tvdaylenght.setText("day lenght    "+daylenght);

                        }
                    });

                }catch(Exception e){
                    // Network, status and JSON errors all end here, and only a stack trace is
                    // printed.
                    e.printStackTrace();
                }

            }
        });

    }
}
