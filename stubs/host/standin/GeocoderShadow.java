package standin;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's geocoder service, which Robolectric's host does not have: a shadow of
 * Geocoder (registered in robolectric.properties) that answers getFromLocation with the address it
 * was given, for every Geocoder the app builds. No address given: an empty list.
 */
@Implements(Geocoder.class)
public class GeocoderShadow {
    private static String addressLine;
    private static String district;

    /** The answer from now on; a null address line means none. */
    public static void answer(String addressLine, String district) {
        GeocoderShadow.addressLine = addressLine;
        GeocoderShadow.district = district;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> addresses = new ArrayList<>();
        if (addressLine != null && maxResults > 0) {
            Address address = new Address(Locale.getDefault());
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            address.setAddressLine(0, addressLine);
            address.setSubAdminArea(district);
            addresses.add(address);
        }
        return addresses;
    }
}
