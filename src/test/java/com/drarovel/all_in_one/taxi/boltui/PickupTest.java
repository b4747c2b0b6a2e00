/*
 * Tests how the checkout screen sets its pickup, once from the device's last known location and
 * once from where the map camera comes to rest, and what happens when location permission is
 * denied. The Geocoding shadow replaces every Geocoder's reverse lookup with one shared address
 * list, and geocodeTo fills that list before each step. The first test checks the label, the pins,
 * the form the backend received and the stored country code. Each expected label is the geocoded
 * address line from its first comma on, with the leading space kept.
 */
package com.drarovel.all_in_one.taxi.boltui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.drarovel.all_in_one.R;
import com.drarovel.all_in_one.multiService.utils.SessionManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** The pickup from the device location and from where the map points. */
@Config(shadows = PickupTest.Geocoding.class)
public class PickupTest extends CheckoutTestBase {

    /** Every Geocoder answers with one address (Robolectric's own keeps its addresses per instance). */
    @Implements(Geocoder.class)
    public static class Geocoding {
        /**
         * Shared by all Geocoder instances. It is volatile so that a list set by the test is seen
         * by whichever thread does the lookup. Until geocodeTo runs, a lookup finds no address.
         */
        static volatile List<Address> addresses = List.of();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The coordinates and maxResults are ignored, so every lookup gets the same list.
            return addresses;
        }
    }

    /**
     * Replaces the shared list with a single address that has one line and a country code. Call it
     * before the step that should resolve to that address.
     */
    static void geocodeTo(String line, String countryCode) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, line);
        address.setCountryCode(countryCode);
        Geocoding.addresses = List.of(address);
    }

    @Test
    public void theDeviceLocationAndTheCameraSetThePickup() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.52);
        here.setLongitude(13.405);
        // Robolectric's LocationManager shadow reports this fix as the last known GPS location of
        // 52.52, 13.405.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        geocodeTo("10 Main St, Springfield, IL 62701", "US");
        start(ride("52.52", ONE_DROP));
        assertEquals(" Springfield, IL 62701", checkout.selected_address);
        idleFor(1000);
        assertEquals(" Springfield, IL 62701", checkout.tv_location.getText().toString());
        // Waits until the backend has received a checkout for the device location before the
        // camera is moved.
        waitFor(() -> backend.received.containsKey("user/checkout"));

        geocodeTo("5 Market Sq, Bremen, Germany", "DE");
        // A one-element array holds the map, because the lambda can only assign into an
        // effectively final holder.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) checkout.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // getMapAsync posts its callback, so map[0] stays null until the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        map[0].animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(53.07, 8.8), 16)));
        // This runs only the move-start message. The camera-idle message is delayed by
        // ANIMATION_MS, so it has not run yet and the drop pin still shows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, checkout.pick_pin.getVisibility());
        assertEquals(View.GONE, checkout.ll_pin_time.getVisibility());
        assertEquals(View.VISIBLE, checkout.drop_pin.getVisibility());
        idleFor(GoogleMap.ANIMATION_MS);
        assertEquals(View.VISIBLE, checkout.pick_pin.getVisibility());
        assertEquals(View.GONE, checkout.drop_pin.getVisibility());
        // The label and the re-sent checkout form both have to reflect the camera target at 53.07,
        // 8.8.
        waitFor(() -> checkout.tv_location.getText().toString().equals(" Bremen, Germany")
                && "53.07".equals(backend.received.get("user/checkout").get("pickup_latitude")));
        Map<String, String> sent = backend.received.get("user/checkout");
        assertEquals("8.8", sent.get("pickup_longitude"));
        assertEquals(" Bremen, Germany", sent.get("pick_up_location"));
        // The country code of the last geocoded address is what is kept in the session
        // preferences.
        assertEquals("DE", app.getSharedPreferences(SessionManager.PREFS, 0).getString(SessionManager.COUNTRY_CODE, null));
    }

    @Test
    public void withoutPermissionItIsAskedFor() {
        // Without fine location permission, the screen has to ask for it and show a toast.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start(ride("52.52", ONE_DROP));
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(checkout).getLastRequestedPermission().requestedPermissions);
        assertEquals("Please give location permission", ShadowToast.getTextOfLatestToast());
    }
}
