package com.drarovel.all_in_one.taxi.activities;

import com.drarovel.all_in_one.multiService.baseClass.BaseActivity;

/**
 * The fare screen for a finished, unpaid ride (extra BOOKING_ID); its content is not part of the checkout.
 */
public class FareActivity extends BaseActivity {
}
