/*
 * Runs the app once as a user would, with the fix, geocoder answer and data folder taken from
 * system properties, then prints every view that has an id, along with the last toast. The fetches
 * get five real seconds to finish before the screen is printed.
 */
package talrinix.knowmyplace;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.GeocoderShadow;
import standin.WebApis;

/**
 * Starts the app as its users do, on Robolectric: mvn test -Dtest=Start [-Dlat=… -Dlon=…]
 * [-Daddress=… -Ddistrict=…] [-Ddata=folder]. Prints the main screen once the fetches are done.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        WebApis.start(Path.of(System.getProperty("data", "stubs/data")));
        GeocoderShadow.answer(System.getProperty("address"), System.getProperty("district"));
        Host.grantLocation();
        // Leaving -Dlat unset passes null, which clears the last known fix, as in the no-fix test.
        Host.fix(System.getProperty("lat"), System.getProperty("lon"));
        MainActivity activity = Host.launch().get();
        Host.settle(5000);
        print(activity.findViewById(android.R.id.content));
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static void print(View view) {
        String id = view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
        if (id != null && view instanceof TextView) {
            TextView text = (TextView) view;
            // Masking with 0xFFFFFF drops the alpha byte, so opaque yellow 0xFFFFFF00 prints as
            // #FFFF00.
            System.out.printf("%s: %s (#%06X)%n", id, text.getText(), text.getCurrentTextColor() & 0xFFFFFF);
        } else if (id != null && view instanceof ImageView) {
            Drawable image = ((ImageView) view).getDrawable();
            System.out.println(id + ": " + (image == null ? "empty"
                    : "image " + image.getIntrinsicWidth() + "x" + image.getIntrinsicHeight()));
        }
        // Every child is visited, whether or not its parent has an id.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
