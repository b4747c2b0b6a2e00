/*
 * Each test books through book(), which picks the first payment option, confirms and waits for the
 * first status poll. It then moves the booking's status on the backend with driverSets, or acts on
 * the screen, and checks which screen opens, what closes and what the backend received. idleFor
 * moves the main looper's clock so timed work runs, and waitFor lets answers from network threads
 * arrive.
 */
package com.drarovel.all_in_one.taxi.boltui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.drarovel.all_in_one.R;
import com.drarovel.all_in_one.taxiNewDesigns.newCheckout.NewCheckoutActivity;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Confirm, the status poll, auto-cancel, cancel, driver events. */
public class BookingTest extends CheckoutTestBase {

    void driverSets(String bookingId, String status) {
        backend.answer("driver/booking/status", Map.of("booking_id", bookingId, "booking_status", status));
    }

    @Test
    public void confirmWithoutAPaymentMethodAsksForOne() {
        openWithEstimate();
        checkout.tvConfirm.performClick();
        assertEquals(app.getString(R.string.please_select_method), ShadowToast.getTextOfLatestToast());
        assertNull(backend.received.get("user/confirm"));
    }

    @Test
    public void confirmingShowsTheDriverSheetAndPollsEachSecond() {
        book();
        assertEquals(View.GONE, checkout.location_sheet.getVisibility());
        int progress = checkout.progress.getProgress();
        assertTrue(progress > 0);
        // Cleared so the key can only come back from a poll made after the next second.
        backend.received.remove("check-booking-status");
        idleFor(1000);
        waitFor(() -> backend.received.containsKey("check-booking-status"));
        assertTrue(checkout.progress.getProgress() > progress);
    }

    @Test
    public void theDriverTakingTheBookingOpensTracking() {
        String id = book();
        driverSets(id, "1002");
        // One second on the clock lets the next poll see the new status.
        idleFor(1000);
        waitFor(checkout::isFinishing);
        assertOpened(BoltTrackingActivity.class, id);
    }

    @Test
    public void aCancelledBookingStopsThePollAndClosesBothScreens() {
        // Created first, so NewCheckoutActivity.activity points at it for the checkout to close.
        NewCheckoutActivity newCheckout = Robolectric.buildActivity(NewCheckoutActivity.class).setup().get();
        driverSets(book(), "1007");
        idleFor(1000);
        waitFor(newCheckout::isFinishing);
        assertTrue(checkout.isFinishing());
        int progress = checkout.progress.getProgress();
        // Five more seconds with unchanged progress show that the poll has stopped.
        idleFor(5000);
        assertEquals(progress, checkout.progress.getProgress());
    }

    @Test
    public void noDriverInAMinuteCancelsTheBookingAndCloses() {
        String id = book();
        // Sixty seconds pass with no status change.
        idleFor(60000);
        assertTrue(checkout.isFinishing());
        waitFor(() -> backend.received.containsKey("user/booking/autocancel"));
        // The autocancel names the booking that was made.
        assertEquals(id, backend.received.get("user/booking/autocancel").get("booking_id"));
    }

    @Test
    public void cancelTripOnAWaitingBookingShowsWhyAndCloses() {
        book();
        checkout.findViewById(R.id.cancel_trip).performClick();
        waitFor(checkout::isFinishing);
        assertEquals("No driver was found, so the booking is cancelled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelTripAfterTheDriverTookItOpensTracking() {
        String id = book();
        driverSets(id, "1002");
        // Cancel after status 1002 leads to tracking instead of cancelling.
        checkout.findViewById(R.id.cancel_trip).performClick();
        waitFor(checkout::isFinishing);
        assertOpened(BoltTrackingActivity.class, id);
    }

    @Test
    public void cancelTripOnABookingTheDriverCancelledGoesHome() {
        driverSets(book(), "1006");
        checkout.findViewById(R.id.cancel_trip).performClick();
        waitFor(checkout::isFinishing);
        // With status 1006, cancel hides the driver sheet and sends the user home.
        assertEquals(View.GONE, checkout.driver_connecting_sheet.getVisibility());
        assertEquals(BoltMainActivity.class.getName(), shadowOf(checkout).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDriverEventOpensTrackingForTheBooking() {
        String id = book();
        EventBus.getDefault().post("ACCEPT_BOOKING");
        // Checked right after post with no looper run, so the event is handled within the post
        // call.
        assertTrue(checkout.isFinishing());
        assertOpened(BoltTrackingActivity.class, id);
    }
}
