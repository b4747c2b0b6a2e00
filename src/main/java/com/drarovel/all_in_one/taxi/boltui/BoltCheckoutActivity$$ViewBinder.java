/*
 * Connects the layout's views to the view fields of BoltCheckoutActivity, or a subclass of it, for
 * ButterKnife. bind looks up each view by its resource id in source, requires it to exist, and
 * casts it to the field's type before assigning it. unbind sets the same fields back to null. The
 * activity's onCreate calls ButterKnife.bind after setContentView, so the bound fields can be used
 * from then on.
 */
package com.drarovel.all_in_one.taxi.boltui;

import butterknife.ButterKnife;

import com.drarovel.all_in_one.R;

public class BoltCheckoutActivity$$ViewBinder<T extends BoltCheckoutActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the quoted field description when an id is missing from the
   * layout, so binding stops at the first absent view. castView fails the same way when a view's
   * class does not match its field.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.tv_location = finder.castView(finder.findRequiredView(source, R.id.tv_location, "field 'tv_location'"), R.id.tv_location, "field 'tv_location'");
    target.tvConfirm = finder.castView(finder.findRequiredView(source, R.id.tvConfirm, "field 'tvConfirm'"), R.id.tvConfirm, "field 'tvConfirm'");
    target.pin_time = finder.castView(finder.findRequiredView(source, R.id.pin_time, "field 'pin_time'"), R.id.pin_time, "field 'pin_time'");
    target.pin_timemin = finder.castView(finder.findRequiredView(source, R.id.pin_timemin, "field 'pin_timemin'"), R.id.pin_timemin, "field 'pin_timemin'");
    target.ll_pin_time = finder.castView(finder.findRequiredView(source, R.id.ll_pin_time, "field 'll_pin_time'"), R.id.ll_pin_time, "field 'll_pin_time'");
    target.Confirm_pickup_btn = finder.castView(finder.findRequiredView(source, R.id.Confirm_pickup_btn, "field 'Confirm_pickup_btn'"), R.id.Confirm_pickup_btn, "field 'Confirm_pickup_btn'");
    target.tvPaymentName = finder.castView(finder.findRequiredView(source, R.id.tvPaymentName, "field 'tvPaymentName'"), R.id.tvPaymentName, "field 'tvPaymentName'");
    target.est_amount_txt = finder.castView(finder.findRequiredView(source, R.id.est_amount_txt, "field 'est_amount_txt'"), R.id.est_amount_txt, "field 'est_amount_txt'");
    target.pick_pin = finder.castView(finder.findRequiredView(source, R.id.pick_pin, "field 'pick_pin'"), R.id.pick_pin, "field 'pick_pin'");
    target.drop_pin = finder.castView(finder.findRequiredView(source, R.id.drop_pin, "field 'drop_pin'"), R.id.drop_pin, "field 'drop_pin'");
    target.location_sheet = finder.castView(finder.findRequiredView(source, R.id.location_sheet, "field 'location_sheet'"), R.id.location_sheet, "field 'location_sheet'");
    target.driver_connecting_sheet = finder.castView(finder.findRequiredView(source, R.id.driver_connecting_sheet, "field 'driver_connecting_sheet'"), R.id.driver_connecting_sheet, "field 'driver_connecting_sheet'");
    target.progress = finder.castView(finder.findRequiredView(source, R.id.progress, "field 'progress'"), R.id.progress, "field 'progress'");
    target.progress_bar = finder.castView(finder.findRequiredView(source, R.id.progress_bar, "field 'progress_bar'"), R.id.progress_bar, "field 'progress_bar'");
    // This is the only view whose field name (spinKit) differs from its resource id (spin_kit).
    target.spinKit = finder.castView(finder.findRequiredView(source, R.id.spin_kit, "field 'spinKit'"), R.id.spin_kit, "field 'spinKit'");
  }

  /**
   * Clears the same fifteen fields. Any later read of them gets null.
   */
  @Override
  public void unbind(T target) {
    target.tv_location = null;
    target.tvConfirm = null;
    target.pin_time = null;
    target.pin_timemin = null;
    target.ll_pin_time = null;
    target.Confirm_pickup_btn = null;
    target.tvPaymentName = null;
    target.est_amount_txt = null;
    target.pick_pin = null;
    target.drop_pin = null;
    target.location_sheet = null;
    target.driver_connecting_sheet = null;
    target.progress = null;
    target.progress_bar = null;
    target.spinKit = null;
  }
}
