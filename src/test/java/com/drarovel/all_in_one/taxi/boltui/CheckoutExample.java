package com.drarovel.all_in_one.taxi.boltui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (README): does the host's part only. Reads the "hashMap" extra from a JSON file
 * (-Dride, by default src/test/resources/ride.json), starts the checkout with it against the
 * backend at -Dbackend.url, runs the main looper past the 3 s request until the answer shows, and
 * prints what the screen shows. The plain test run does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutExample {

    @Test
    public void openTheCheckout() throws Exception {
        JSONObject json = new JSONObject(Files.readString(Paths.get(System.getProperty("ride", "src/test/resources/ride.json"))));
        HashMap<String, String> ride = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            ride.put(key, json.get(key).toString());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoltCheckoutActivity.class).putExtra("hashMap", ride);
        BoltCheckoutActivity checkout = Robolectric.buildActivity(BoltCheckoutActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (int i = 0; i < 200 && checkout.est_amount_txt.length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Pickup:   " + checkout.tv_location.getText());
        System.out.println("Time:     " + checkout.pin_time.getText() + " " + checkout.pin_timemin.getText());
        System.out.println("Payment:  " + checkout.tvPaymentName.getText());
        System.out.println("Estimate: " + checkout.est_amount_txt.getText());
        System.out.println("Toast:    " + ShadowToast.getTextOfLatestToast());
    }
}
