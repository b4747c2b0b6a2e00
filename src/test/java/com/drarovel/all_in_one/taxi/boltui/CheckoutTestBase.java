package com.drarovel.all_in_one.taxi.boltui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.drarovel.all_in_one.R;

import backend.Backend;

import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Starts the backend stand-in for each test and opens the checkout the way another screen does.
 * Location permission is granted, with no known location, unless a test says otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CheckoutTestBase {

    static final String PICKUP = "Alexanderplatz 1, Berlin";
    /** 3.34 km north of the pickup: 7 min, 6.50. */
    static final String ONE_DROP = "[{\"drop_latitude\":\"52.55\",\"drop_longitude\":\"13.405\"}]";

    Application app = RuntimeEnvironment.getApplication();
    Backend backend = new Backend();
    BoltCheckoutActivity checkout;

    @Before
    public void startBackend() throws Exception {
        System.setProperty("backend.url", "http://127.0.0.1:" + backend.start(0));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BoltCheckoutActivity.openTrackScreen = 0;
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    static HashMap<String, String> ride(String pickLat, String dropPoints) {
        HashMap<String, String> ride = new HashMap<>();
        ride.put("PICKUP_ADDRESS", PICKUP);
        ride.put("PICK_LAT", pickLat);
        ride.put("PICK_LNG", "13.405");
        ride.put("JSON_ARRAY", dropPoints);
        ride.put("SELECTED_SERVICE_ID", "1");
        ride.put("SERVICE_VEHICLE_ID", "2");
        ride.put("SELECTED_AREA_ID", "3");
        return ride;
    }

    /** Starts the checkout with the ride, as the host does (its 3 s request is still to come). */
    BoltCheckoutActivity start(HashMap<String, String> ride) {
        Intent intent = new Intent(app, BoltCheckoutActivity.class).putExtra("hashMap", ride);
        checkout = Robolectric.buildActivity(BoltCheckoutActivity.class, intent).setup().get();
        return checkout;
    }

    /** Opens the checkout with one drop point and waits for the estimate. */
    BoltCheckoutActivity openWithEstimate() {
        start(ride("52.52", ONE_DROP));
        idleFor(3000);
        waitFor(() -> checkout.est_amount_txt.length() > 0);
        return checkout;
    }

    /** On the payment screen that the payment row opens, chooses the option at position (-1: backs out). */
    PaymentActivity choosePayment(int position) {
        checkout.findViewById(R.id.rl_paymentOptions).performClick();
        IntentForResult started = shadowOf(checkout).getNextStartedActivityForResult();
        assertEquals(500, started.requestCode);
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
        waitFor(() -> payment.paymentList.getCount() > 0);
        if (position < 0) payment.onBackPressed();
        else payment.paymentList.performItemClick(null, position, position);
        waitFor(payment::isFinishing);
        shadowOf(checkout).receiveResult(started.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        return payment;
    }

    /** Confirms a booking with the first payment option and returns its id from the first poll. */
    String book() {
        openWithEstimate();
        choosePayment(0);
        checkout.tvConfirm.performClick();
        waitFor(() -> checkout.driver_connecting_sheet.isShown());
        idleFor(1000);
        waitFor(() -> checkout.modelBookingStatus != null);
        return backend.received.get("check-booking-status").get("booking_id");
    }

    void assertOpened(Class<?> screen, String bookingId) {
        Intent next = shadowOf(checkout).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(bookingId, next.getStringExtra("BOOKING_ID"));
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper, without moving its clock, until the condition holds (answers come from other threads). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
