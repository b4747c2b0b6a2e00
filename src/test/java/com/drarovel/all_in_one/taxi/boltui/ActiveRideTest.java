/*
 * Each test sets up a booking in a given status through rideIn, then reopens the checkout through
 * resume, which waits until the active ride answer is handled. It then checks which screen was
 * started with the booking id, or that none was.
 */
package com.drarovel.all_in_one.taxi.boltui;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.drarovel.all_in_one.multiService.utils.SessionManager;
import com.drarovel.all_in_one.taxi.activities.FareActivity;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Resume into an active ride. */
public class ActiveRideTest extends CheckoutTestBase {

    /** A booking made through the backend, with the status the driver set. */
    String rideIn(String status) throws Exception {
        // No drop points, so the checkout needs only the pickup.
        String checkoutAnswer = backend.answer("user/checkout", Map.of("pickup_latitude", "52.52", "pickup_longitude", "13.405", "total_drop_location", "0"));
        String checkoutId = new JSONObject(checkoutAnswer).getJSONObject("data").getString("id");
        // Confirming the checkout makes the booking whose id is returned.
        String id = new JSONObject(backend.answer("user/confirm", Map.of("checkout", checkoutId))).getJSONObject("data").getString("id");
        backend.answer("driver/booking/status", Map.of("booking_id", id, "booking_status", status));
        return id;
    }

    /** Opens the checkout and waits for the answer to the active ride request of its resume. */
    void resume() {
        start(ride("52.52", ONE_DROP));
        shadowOf(Looper.getMainLooper()).idle();
        // Both conditions are needed: the recorded request shows it was sent, and the hidden
        // spinner shows its answer was handled.
        waitFor(() -> backend.received.containsKey("user/booking/active") && checkout.spinKit.getVisibility() == View.GONE);
    }

    @Test
    public void aTakenRideOpensTrackingUnlessMultipleRidesAreAllowed() throws Exception {
        String id = rideIn("1002");
        resume();
        assertOpened(BoltTrackingActivity.class, id);

        // Reset as in the @Before, so the second resume starts from the same state.
        BoltCheckoutActivity.openTrackScreen = 0;
        app.getSharedPreferences(SessionManager.PREFS, 0).edit()
                .putString(SessionManager.APP_CONFIG, "{\"data\":{\"ride_config\":{\"multiple_rides\":true}}}").commit();
        resume();
        // With multiple_rides true, the same status-1002 ride opens nothing.
        assertNull(shadowOf(checkout).getNextStartedActivity());
    }

    @Test
    public void anUnpaidFinishedRideOpensTheFare() throws Exception {
        String id = rideIn("1005");
        resume();
        assertOpened(FareActivity.class, id);
    }

    @Test
    public void noActiveRideChangesNothing() {
        resume();
        assertNull(shadowOf(checkout).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
