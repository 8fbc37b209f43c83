/*
 * Turns a latitude and longitude given as strings into a street address and district and shows
 * them in two text views. Construction starts the lookup at once: parsing and the Geocoder query
 * run on a Needle background thread, and the views are updated on the main thread. Any failure,
 * including null coordinates, ends in a logged stack trace and leaves the views unchanged.
 */
package talrinix.knowmyplace;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import needle.Needle;

public class MyArea {
    Context ctx;
    Activity activity;
    double lan,lat;
    String Longitude, Latitude;
    private String address, district;
    TextView tvlocation, tvdistrict;
    public MyArea(Context context, String latitude, String longitude, TextView tvlocation, TextView tvdistrict) {
        ctx = context;
        // The context must be an Activity; any other Context makes this cast throw.
        activity = (Activity) context;
        this.Longitude=longitude;
        this.Latitude=latitude;
        this.tvlocation=tvlocation;
        this.tvdistrict=tvdistrict;
        getArea();
    }
    public void getArea(){
        Needle.onBackgroundThread().execute(new Runnable() {
            @Override
            public void run() {
                try{
                    lan=Double.parseDouble(Longitude);
                    lat=Double.parseDouble(Latitude);
                    Geocoder geocoder=new Geocoder(ctx,Locale.getDefault());
                    try {
                        // Only the first match is requested. An empty list makes get(0) throw, and
                        // the outer catch logs it.
                        List<Address> addresses=geocoder.getFromLocation(lat,lan,1);
                        Address obj = addresses.get(0);
                        address=obj.getAddressLine(0);
                        district=obj.getSubAdminArea();
                        Log.d("Address",address);
                        Needle.onMainThread().execute(new Runnable() {
                            @Override
                            public void run() {
                                tvlocation.setTextColor(Color.parseColor("#FFFFFF"));
                                tvlocation.setText(" "+address);
                                // The district text is replaced only when the address has a
                                // sub-admin area; otherwise the previous value stays.
                                if(district!=null){
                                    tvdistrict.setText(null);
                                    tvdistrict.setText(" | "+district);
                                }
                            }
                        });
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
}
