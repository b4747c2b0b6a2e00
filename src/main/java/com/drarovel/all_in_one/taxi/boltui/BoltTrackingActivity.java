package com.drarovel.all_in_one.taxi.boltui;

import com.drarovel.all_in_one.multiService.baseClass.BaseActivity;

/**
 * The ride tracking screen. It opens with the extra BOOKING_ID; its content is not part of the checkout.
 */
public class BoltTrackingActivity extends BaseActivity {
}
