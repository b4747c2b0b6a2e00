/*
 * Drives the payment screen through choosePayment and checks what the checkout shows and sends.
 */
package com.drarovel.all_in_one.taxi.boltui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.drarovel.all_in_one.R;

import org.junit.Test;

/** Change the payment method. */
public class PaymentTest extends CheckoutTestBase {

    @Test
    public void choosingAMethodShowsItAndLetsConfirmGoThrough() {
        openWithEstimate();
        // Position 1 is the option named Card, with id 2, in the backend's list.
        choosePayment(1);
        assertEquals("Card", checkout.tvPaymentName.getText().toString());
        assertEquals("2", backend.received.get("user/checkout/payment-method").get("payment_method_id"));
        checkout.tvConfirm.performClick();
        // With a method chosen, confirm gets past the check and shows the driver sheet.
        waitFor(() -> checkout.driver_connecting_sheet.isShown());
    }

    @Test
    public void theCurrentMethodIsMarkedAndBackingOutChangesNothing() {
        openWithEstimate();
        choosePayment(1);
        // Reopening marks the current option, row 1, and backing out returns no data.
        assertEquals(1, choosePayment(-1).paymentList.getCheckedItemPosition());
        assertEquals("Card", checkout.tvPaymentName.getText().toString());
        assertEquals("6.50", checkout.est_amount_txt.getText().toString());
    }

    @Test
    public void tappingThePaymentRowBeforeTheEstimateOpensNothing() {
        start(ride("52.52", ONE_DROP));
        checkout.findViewById(R.id.rl_paymentOptions).performClick();
        // Before the estimate arrives, the row starts no screen.
        assertNull(shadowOf(checkout).getNextStartedActivityForResult());
    }
}
