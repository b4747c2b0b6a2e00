/*
 * Opens the checkout with a ride from ride() and moves the main looper's clock past its 3 s
 * delayed request. It then waits for the answer and checks the fields shown and the form the
 * backend received.
 */
package com.drarovel.all_in_one.taxi.boltui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.drarovel.all_in_one.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Open the checkout, see the estimate, go back. */
public class CheckoutTest extends CheckoutTestBase {

    @Test
    public void opensAndShowsTheEstimateForTheDropPoint() {
        start(ride("52.52", ONE_DROP));
        assertNotNull(checkout.getSupportFragmentManager().findFragmentById(R.id.map));
        // Masked, since other UI flags may be set alongside the light status bar.
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, checkout.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // The checkout's request waits 3 s, so the clock is moved past it.
        idleFor(3000);
        assertEquals(PICKUP, checkout.tv_location.getText().toString());
        waitFor(() -> checkout.est_amount_txt.length() > 0);

        assertEquals("7", checkout.pin_time.getText().toString());
        assertEquals("min", checkout.pin_timemin.getText().toString());
        assertEquals("6.50", checkout.est_amount_txt.getText().toString());
        // No payment method is shown until the user picks one.
        assertEquals("", checkout.tvPaymentName.getText().toString());
        assertEquals(View.VISIBLE, checkout.tvConfirm.getVisibility());
        assertEquals(View.GONE, checkout.progress_bar.getVisibility());
        Map<String, String> sent = backend.received.get("user/checkout");
        // One entry in JSON_ARRAY gives a count of 1.
        assertEquals("1", sent.get("total_drop_location"));
        assertEquals(PICKUP, sent.get("pick_up_location"));
    }

    @Test
    public void withNoDropPointTheRequestCarriesNone() {
        start(ride("52.52", "[]"));
        idleFor(3000);
        waitFor(() -> checkout.est_amount_txt.length() > 0);
        // An empty array counts as 0 drop points, and the estimate drops to 2.50.
        assertEquals("0", backend.received.get("user/checkout").get("total_drop_location"));
        assertEquals("2.50", checkout.est_amount_txt.getText().toString());
    }

    @Test
    public void aResultZeroAnswerShowsItsMessage() {
        // A latitude of 95 lies outside the valid range of -90 to 90.
        start(ride("95", ONE_DROP));
        idleFor(3000);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("A pickup or drop point is missing or out of range", ShadowToast.getTextOfLatestToast());
        // The estimate stays empty after a result-zero answer.
        assertEquals("", checkout.est_amount_txt.getText().toString());
    }

    @Test
    public void backClosesTheScreen() {
        start(ride("52.52", ONE_DROP));
        // Clicked before the 3 s request, so the screen closes without any answer.
        checkout.findViewById(R.id.back_btn_).performClick();
        assertTrue(checkout.isFinishing());
    }
}
