package com.drarovel.all_in_one.taxiNewDesigns.newCheckout;

import android.app.Activity;
import android.os.Bundle;

import com.drarovel.all_in_one.multiService.baseClass.BaseActivity;

/**
 * The checkout screen of the newer design. Later screens of the ride flow close it through
 * activity; its content is not part of the checkout.
 */
public class NewCheckoutActivity extends BaseActivity {

    public static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
    }
}
