/*
 * Fetches country details from a geolocation service and fills a flag image and seven text views
 * with them. The constructor starts the fetch at once on a Needle background thread. The thread
 * reads the whole response, parses the JSON and stores each value in a field. It then posts one
 * update to the main thread, which writes every view and loads the flag URL with Glide.
 */
package talrinix.knowmyplace;

import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import com.bumptech.glide.Glide;

import needle.Needle;

import org.json.JSONObject;

public class MyLocation {
    private String continent, country, state, callingCode, countryTID, languages, currencyName, currencySymbol, countryFlagurl;
    /**
     * The request sends only the apiKey parameter, so the answer does not depend on the
     * coordinates held by MainActivity.
     */
    String requestUrl = "https://api.ipgeolocation.io/ipgeo?apiKey=YOUR_IPGEOLOCATION_API_KEY";
    ImageView ivflag;
    TextView tvcontinent, tvcountry, tvstate, tvcallingCode, tvcountryTID, tvlanguages, tvcurrency;

    public MyLocation(ImageView ivflag, TextView tvcontinent, TextView tvcountry, TextView tvstate, TextView tvcallingCode, TextView tvcountryTID, TextView tvlanguages, TextView tvcurrency) {
        this.ivflag = ivflag;
        this.tvcontinent = tvcontinent;
        this.tvcountry = tvcountry;
        this.tvstate = tvstate;
        this.tvcallingCode = tvcallingCode;
        this.tvcountryTID = tvcountryTID;
        this.tvlanguages = tvlanguages;
        this.tvcurrency = tvcurrency;
        getLocation();
    }

    private void getLocation() {
        Needle.onBackgroundThread().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(requestUrl);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    // getInputStream throws on an HTTP error status. Such a response skips parsing
                    // and lands in the catch below, leaving the views untouched.
                    InputStream inputStream = con.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line = "";
                    while ((line = bufferedReader.readLine()) != null) {
                        // Lines are rejoined with newlines and the result is trimmed before
                        // parsing. The JSON parser does not depend on those line breaks.
                        stringBuilder.append(line + "\n");
                    }
                    con.disconnect();
                    String result = stringBuilder.toString().trim();
                    Log.d("json string for city", result);
                    JSONObject parent = new JSONObject(result);
                    // getString throws if a key is missing, so one absent field aborts the whole
                    // update. The country capital is what goes into the state field and its view.
                    continent = parent.getString("continent_name");
                    country = parent.getString("country_name");
                    state = parent.getString("country_capital");
                    callingCode = parent.getString("calling_code");
                    countryTID = parent.getString("country_tld");
                    languages = parent.getString("languages");
                    // currency is a nested object. Its name and symbol are later joined as name
                    // (symbol), for example "Euro (€)".
                    JSONObject getCurrency = parent.getJSONObject("currency");
                    currencyName = getCurrency.getString("name");
                    currencySymbol = getCurrency.getString("symbol");
                    countryFlagurl = parent.getString("country_flag");
                    Needle.onMainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Each view is cleared with null before its new text is set. The
                            // languages value is shown bare, without a label.
                            tvcontinent.setText(null);
                            tvcontinent.setText("Continent      " + continent);
                            tvcountry.setText(null);
                            tvcountry.setText("Country        " + country);
                            tvstate.setText(null);
                            tvstate.setText("Capital        " + state);
                            tvcallingCode.setText(null);
                            tvcallingCode.setText("Calling Code   " + callingCode);
                            tvcountryTID.setText(null);
                            tvcountryTID.setText("Country TID    " + countryTID);
                            tvlanguages.setText(null);
                            tvlanguages.setText(languages);
                            tvcurrency.setText(null);
                            tvcurrency.setText("Currency       " + currencyName + " (" + currencySymbol + ")");
                            // Glide loads the flag from its URL using the application context, so
                            // the request is not tied to an activity's lifecycle.
                            Glide.with(ivflag.getContext().getApplicationContext()).load(countryFlagurl).into(ivflag);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
