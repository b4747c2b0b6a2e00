package com.drarovel.all_in_one.taxi.boltui;

import com.drarovel.all_in_one.multiService.baseClass.BaseActivity;

/**
 * The ride flow's home screen, opened after a cancelled trip; its content is not part of the checkout.
 */
public class BoltMainActivity extends BaseActivity {
}
