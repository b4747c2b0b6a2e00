/*
 * Runs a ride checkout screen. It takes the pickup point, the pickup address and the drop stops
 * from the "hashMap" intent extra, centres a map on the pickup point, and asks the backend for a
 * checkout that supplies the arrival time, fare and payment method shown. Every server call goes
 * through apiManagerNew under a request name, and the reply comes back to onFetchComplete or
 * onFetchResultZero, which branch on that name. Confirming stores the returned booking id and
 * starts a one-minute timer that polls the booking status each second and asks for an auto-cancel
 * at the end. Moving the map geocodes its centre in GetAddressTask, which replaces the pickup
 * point and sends a new checkout request; fields such as data, modelCheckOut, checkOutId and
 * booking_id carry state between these steps.
 */
package com.drarovel.all_in_one.taxi.boltui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.view.WindowCompat;

import butterknife.ButterKnife;

import com.drarovel.all_in_one.R;
import com.drarovel.all_in_one.multiService.baseClass.BaseActivity;
import com.drarovel.all_in_one.multiService.utils.ApiManagerNew;
import com.drarovel.all_in_one.multiService.utils.DrarovelLog;
import com.drarovel.all_in_one.multiService.utils.SessionManager;
import com.drarovel.all_in_one.multiService.utils.SingletonGson;
import com.drarovel.all_in_one.taxi.activities.FareActivity;
import com.drarovel.all_in_one.taxi.models.ModelActiveRide;
import com.drarovel.all_in_one.taxi.models.ModelAutoCancel;
import com.drarovel.all_in_one.taxi.models.ModelCheckOut;
import com.drarovel.all_in_one.taxi.models.ModelConfirm;
import com.drarovel.all_in_one.taxi.utils.Config;
import com.drarovel.all_in_one.taxiNewDesigns.newCheckout.NewCheckoutActivity;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.onesignal.OneSignal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoltCheckoutActivity extends BaseActivity implements OnMapReadyCallback, ApiManagerNew.APIFETCHER {

    /**
     * checkPermission asks for location with this code, and onRequestPermissionsResult acts only
     * on results that carry it.
     */
    public static final int LOCATION_PERMISSION_REQUEST_CODE = 858;
    private Marker sourceMarker;
    private Marker destinationMarker;
    /**
     * onCreate sets this to the newest instance. The 1006/1007 branch of the AUTO_CANCEL reply
     * finishes whatever it holds.
     */
    public static Activity activity;
    /**
     * Starts at 0. Each path in onFetchComplete that opens the tracking screen first checks it is
     * 0 and then sets it to 1. Because it is static, that holds across every instance in the
     * process, and nothing in this class sets it back to 0.
     */
    static int openTrackScreen;

    /**
     * Filled by ButterKnife.bind in onCreate, like the other view fields that the ViewBinder
     * lists. They stay non-private because the binder assigns them directly.
     */
    TextView tv_location;

    TextView tvConfirm;

    TextView pin_time;

    TextView pin_timemin;

    CardView ll_pin_time;

    /**
     * onActivityResult matches this code and replaces modelCheckOut from the COUPON_RESPONSE extra
     * without refreshing the views.
     */
    private int COUPON_ACTIVITY = 123;

    CardView Confirm_pickup_btn;

    TextView tvPaymentName;

    TextView est_amount_txt;


    Dialog dialog;

    ImageView pick_pin;

    ImageView drop_pin;

    LinearLayout location_sheet;
    ProgressDialog progressDialog;
    /**
     * Set from each CHECK_OUT_RIDE_NOW reply and sent as "checkout" when the booking is confirmed.
     * It stays empty until the first reply.
     */
    String checkOutId = "";
    /**
     * onPostExecute reads this: when it is 1, the next found address is ignored and the flag goes
     * back to 0.
     */
    int showAddress = 0;
    private FusedLocationProviderClient mFusedLocationClient;
    private GoogleMap mGoogleMap;
    private SupportMapFragment mapFragment;
    SessionManager sessionManager;
    Location userLocation;
    /**
     * Set to the camera centre each time the camera comes to rest. GetAddressTask's fallback
     * geocoding requests read their coordinates from here.
     */
    Location targetLocation;
    ApiManagerNew apiManagerNew;
    /**
     * Set once the last known device location arrives. Until then the camera-idle handler returns
     * early, so no reverse geocoding runs.
     */
    private LatLng CURRENT_LOCATION;


    /**
     * Written only by setAddressTet in GetAddressTask and read by callCheckOutAPI2.
     */
    private String PICKUP_ADDRESS;
    /**
     * Built from PICK_LAT and PICK_LNG in onCreate and replaced whenever GetAddressTask finds an
     * address. It supplies the pickup coordinates for callCheckOutAPI and the first camera target.
     */
    private LatLng PICK_LOCATION;
    String PICK_LAT, PICK_LNG, DROP_LAT, DROP_LNG;
    String PICK_LOC, DROP_LOC;
    /**
     * Parsed from the JSON_ARRAY extra. Only its first element gives DROP_LAT and DROP_LNG, but
     * the whole array is sent as drop_location.
     */
    JSONArray dropLocationArray;

    LinearLayout driver_connecting_sheet;
    ProgressBar progress;
    ProgressBar progress_bar;

    /**
     * Stays null when the drop array cannot be parsed, and callCheckOutAPI then sends no drop
     * location.
     */
    private LatLng DROP_LOCATION;

    SpinKitView spinKit;


    /**
     * Created by runProgressBar after CONFIRM_BOOKING and null before that, so each cancel call on
     * it sits inside a try.
     */
    CountDownTimer countDown;
    String selected_address, estimateTimeOfVehicle = "";
    private String booking_id;


    ModelAutoCancel modelBookingStatus;
    int dynamic_time;

    View locationButtonView;

    /**
     * Holds the latest checkout, from a CHECK_OUT_RIDE_NOW reply or from a payment or coupon
     * result. While it is null, the confirm and payment-option clicks do nothing.
     */
    ModelCheckOut modelCheckOut;

    String LATERDATE = "", LATERTIME = "";

    private GoogleMap mMap;
    private BottomSheetBehavior mBottomSheetBehavior;
    /**
     * Request body for callCheckOutAPI. The same map is cleared and refilled on every call.
     */
    private HashMap<String, String> data = new HashMap<>();
    ArrayList<LatLng> markerPoints;
    /**
     * The intent extra, read for its pickup, drop, service, vehicle and area keys.
     * callCheckOutAPI2 also writes its request keys into this same map and posts it.
     */
    HashMap<String, String> hashMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bolt_check);
        // Must follow setContentView, because the binder looks the views up in that layout, and
        // must precede any use of a view field below.
        ButterKnife.bind(BoltCheckoutActivity.this);
        hideStatusbar();
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        // If this extra is absent, the reads below throw and onCreate fails.
        hashMap = (HashMap<String, String>) getIntent().getSerializableExtra("hashMap");
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        activity = this;
        sessionManager = new SessionManager(this);
        apiManagerNew = new ApiManagerNew(this, this);
        markerPoints = new ArrayList<>();

        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        selected_address = this.hashMap.get("PICKUP_ADDRESS");
        PICK_LAT = this.hashMap.get("PICK_LAT");
        PICK_LNG = this.hashMap.get("PICK_LNG");

        // A missing or non-numeric PICK_LAT or PICK_LNG throws here, and nothing in onCreate
        // catches it.
        PICK_LOCATION = new LatLng(Double.parseDouble(PICK_LAT), Double.parseDouble(PICK_LNG));


        try {
            // An empty array, bad JSON or missing drop keys raises JSONException. The catch below
            // then leaves DROP_LOCATION null, and checkout goes out with no drop.
            dropLocationArray = new JSONArray(this.hashMap.get("JSON_ARRAY"));

            JSONObject jsonObject = dropLocationArray.getJSONObject(0);
            DROP_LAT = jsonObject.getString("drop_latitude");
            DROP_LNG = jsonObject.getString("drop_longitude");


            if (!dropLocationArray.equals("")) {
                DROP_LOCATION = new LatLng(Double.parseDouble(DROP_LAT), Double.parseDouble(DROP_LNG));
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The spinner replaces the Confirm button until the first checkout reply, or
        // onFetchResultZero, swaps them back.
        progress_bar.setVisibility(View.VISIBLE);
        tvConfirm.setVisibility(View.GONE);

        // Asks the server to cancel the booking; the reply is handled by the AUTO_CANCEL case.
        // Before CONFIRM_BOOKING sets booking_id, the body carries the text "null".
        findViewById(R.id.cancel_trip).setOnClickListener(v -> {
            try {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("booking_id", "" + booking_id);
                apiManagerNew._post("AUTO_CANCEL", "https://backend.example/multi-service-v2/public/api/user/booking/autocancel", hashMap, sessionManager);
            } catch (Exception e) {
                DrarovelLog.logE("TAG", "Exception caught while calling API " + e.getMessage());
            }

        });


        findViewById(R.id.tvConfirm).setOnClickListener(v -> {
            try {
                if (modelCheckOut != null) {
                    // An empty payment method only shows a toast. A null one throws, and the catch
                    // below swallows it.
                    if (modelCheckOut.getData().getPayment_method_id().equals("")) {
                        Toast.makeText(this, R.string.please_select_method, Toast.LENGTH_SHORT).show();

                    } else {
                        HashMap<String, String> hashMap = new HashMap<>();
                        // checkOutId links the confirmation to the latest checkout reply. The
                        // CONFIRM_BOOKING reply then starts the status poll.
                        hashMap.put("checkout", "" + checkOutId);
                        hashMap.put("segment_id", "1");
                        apiManagerNew._post("CONFIRM_BOOKING", "https://backend.example/multi-service-v2/public/api/user/confirm", hashMap, sessionManager);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Closes the screen without contacting the server, even if a booking was already
        // confirmed.
        findViewById(R.id.back_btn_).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              finish();

            }
        });
        // The click does nothing until a checkout response has set modelCheckOut. The result
        // comes back to onActivityResult under request code 500.
        findViewById(R.id.rl_paymentOptions).setOnClickListener(v -> { if (modelCheckOut != null) startActivityForResult(new Intent(BoltCheckoutActivity.this, PaymentActivity.class)
                .putExtra("chnage_payment", "1")
                .putExtra("PAYMENT_OPTION_ID", "" + modelCheckOut.getData().getSelectedPaymentMethod().getId())
                .putExtra("CREDIT_CARD_ID", "" + modelCheckOut.getData().getCard_id())
                .putExtra("NAVIGATION", "!")
                .putExtra("CHECKOUT_ID", "" + modelCheckOut.getData().getId()), 500); });
        Log.d("selected_addresss", hashMap.get("PICKUP_ADDRESS"));

         selected_address = this.hashMap.get("PICKUP_ADDRESS");

        try {
            // The first checkout request goes out 3000 ms after onCreate, on the main thread. The
            // pickup label set here may later be replaced by the geocoding updates, and whichever
            // runs last decides the shown text.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                   try {
                      tv_location.setText(BoltCheckoutActivity.this.hashMap.get("PICKUP_ADDRESS"));
                       selected_address = BoltCheckoutActivity.this.hashMap.get("PICKUP_ADDRESS");

                       callCheckOutAPI("1");




                   }
                   catch (Exception e){
                       e.printStackTrace();
                   }
                }
            },3000);

        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Builds data from the extras, the current pickup address and coordinates, and the drop array,
     * then posts it as CHECK_OUT_RIDE_NOW. The reply fills modelCheckOut and checkOutId in
     * onFetchComplete.
     */
    private void callCheckOutAPI(String checkout_id) throws Exception {

        // The map is reused for every call, so it is emptied before the keys are put again.
        data.clear();
        // A key missing from the extras is sent as the text "null" because of the string
        // concatenation.
        data.put("service_type",""+hashMap.get("SELECTED_SERVICE_ID"));
        data.put("vehicle_type",""+hashMap.get("SERVICE_VEHICLE_ID"));
        data.put("area",""+hashMap.get("SELECTED_AREA_ID"));
        data.put("pick_up_location",""+selected_address);
        data.put("later_date", "");
        data.put("later_time", "");
        data.put("number_of_rider", "1");
        data.put("pickup_latitude", "" + PICK_LOCATION.latitude);
        data.put("pickup_longitude", "" + PICK_LOCATION.longitude);
        data.put("segment_id", "1");
        data.put("checkout_id","");
        data.put("service_package_id","");
        data.put("booking_type","1");

        // With two parsed stops, for example, drop_location carries the array's JSON text and
        // total_drop_location is "2". With no drop location it is "" and "0".
        if (DROP_LOCATION == null) {
            data.put("drop_location", "");
            data.put("total_drop_location", "0");

        } else {
            data.put("drop_location", "" + dropLocationArray);
            data.put("total_drop_location", "" + dropLocationArray.length());
        }

        callRideNowApi();


    }

    private void callRideNowApi() {
        try {
            apiManagerNew._post("CHECK_OUT_RIDE_NOW", "https://backend.example/multi-service-v2/public/api/user/checkout", data, sessionManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    @Override
    public void onMapReady(GoogleMap googleMap) {

        mGoogleMap = googleMap;
        // Caps how far the user can zoom in.
        mGoogleMap.setMaxZoomPreference(28);
        // When location permission is missing, checkPermission requests it and returns false.
        // onRequestPermissionsResult then calls onLocationPermissionGranted once it is granted.
        if (checkPermission()) {
            onLocationPermissionGranted();
        }
        // The later zoom(23) replaces Config.MapDefaultZoom in the builder, so the camera heads to
        // the pickup point at zoom 23.
        this.mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(PICK_LOCATION)
                .zoom(Config.MapDefaultZoom).zoom(23).build()));


        // Read right after the animation starts, so the stored point may still be the camera's
        // earlier position.
        sessionManager.setLocation(String.valueOf(mGoogleMap.getCameraPosition().target.latitude), String.valueOf(mGoogleMap.getCameraPosition().target.longitude));
        // While the map moves, only the drop pin shows. The idle listener below restores the
        // pickup pin and the time card.
        mGoogleMap.setOnCameraMoveStartedListener(
                new GoogleMap.OnCameraMoveStartedListener() {
                    @Override
                    public void onCameraMoveStarted(int reason) {



                            pick_pin.setVisibility(View.GONE);
                            ll_pin_time.setVisibility(View.GONE);
                            drop_pin.setVisibility(View.VISIBLE);

                    }
                });

        mGoogleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {

                ll_pin_time.setVisibility(View.VISIBLE);

                pick_pin.setVisibility(View.VISIBLE);
                drop_pin.setVisibility(View.GONE);

                try {



                    // Reverse geocoding waits until onLocationPermissionGranted has a device
                    // location.
                    if (CURRENT_LOCATION == null) {
                        return;
                    }

                    targetLocation = new Location("");
                    targetLocation.setLatitude(mGoogleMap.getCameraPosition().target.latitude);
                    targetLocation.setLongitude(mGoogleMap.getCameraPosition().target.longitude);
                    sessionManager.setLocation(String.valueOf(mGoogleMap.getCameraPosition().target.latitude), String.valueOf(mGoogleMap.getCameraPosition().target.longitude));
                } catch (Exception e) {
                    DrarovelLog.logE("TAG", "Exception caught while calling API " + e.getMessage());
                    return;
                }
                try {

                    // Each time the camera comes to rest, a new task geocodes targetLocation off
                    // the main thread.
                    new GetAddressTask(getApplicationContext()).execute(targetLocation);

                } catch (Exception e) {


                }
            }
        });
    }

    /**
     * Sends the second checkout step through callCheckOutAPI2.
     */
    private void bookRideNow(String bookingType) throws Exception {
        callCheckOutAPI2();
   }

    private void onLocationPermissionGranted() {
        // Checked again because onRequestPermissionsResult also calls this method, and
        // setMyLocationEnabled throws SecurityException without the permission.
        if (!checkPermission()) {
            return;
        }
        mGoogleMap.setMyLocationEnabled(true);


        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(this, location -> {
                    // The last known location can be null when the device has no recent fix.
                    // CURRENT_LOCATION then stays unset, and camera stops keep skipping geocoding.
                    if (location != null) {
                        userLocation = location;


                        Geocoder geocoder = new Geocoder(BoltCheckoutActivity.this, Locale.getDefault());
                        try {
                            // If the lookup throws or returns no address, the catch skips only the
                            // label; CURRENT_LOCATION is still set below.
                            List<Address> addresses = geocoder.getFromLocation(userLocation.getLatitude(), userLocation.getLongitude(), 1);
                            String address = addresses.get(0).getAddressLine(0);
                            selected_address = getFormated(address);
                            // The formatted address replaces the pickup label one second later, on
                            // the thread this Handler was created on.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    tv_location.setText(selected_address);
                                }
                            }, 1000);

                        } catch (Exception e) {
                        }


                        CURRENT_LOCATION = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
                        // Tags the user in OneSignal with the text "latitude,longitude".
                        OneSignal.sendTag("user_location", userLocation.getLatitude() + "," + userLocation.getLongitude());

                    } else {
                        userLocation = null;
                    }
                });
    }

    /**
     * Shows the spinner and hides Confirm for whichever request it is reported for, the per-second
     * status polls included.
     */
    @Override
    public void onAPIRunningState(int requestCode, String requestName) {
        try {
            progress_bar.setVisibility(View.VISIBLE);
            tvConfirm.setVisibility(View.GONE);
            spinKit.setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }
    }

    /**
     * Branches on the request name. The outer catch swallows any parse or null error, so a
     * malformed reply leaves the screen as it is.
     */
    @Override
    public void onFetchComplete(Object response, String requestName) {
        spinKit.setVisibility(View.GONE);

        try {
            switch (requestName) {
                case "CHECK_STATUS":
                    modelBookingStatus = SingletonGson.getInstance().fromJson(response + "", ModelAutoCancel.class);


                    // Status 1006, 1007, 1008 or 1016 stops the poll and closes this screen and
                    // the one held in NewCheckoutActivity.activity. Any status except 1001 and
                    // 1005 opens tracking. 1001 and 1005 keep the poll running.
                    if (Integer.parseInt(modelBookingStatus.getData().getBooking_status()) == 1006 ||
                            Integer.parseInt(modelBookingStatus.getData().getBooking_status()) == 1007 ||
                            Integer.parseInt(modelBookingStatus.getData().getBooking_status()) == 1008 ||
                            Integer.parseInt(modelBookingStatus.getData().getBooking_status()) == 1016) {
                        // Only the timer posts CHECK_STATUS, so countDown is already set here.
                        countDown.cancel();
                        finish();
                        // If NewCheckoutActivity.activity is null, this throws after finish has
                        // already been called, and the outer catch absorbs it.
                        NewCheckoutActivity.activity.finish();
                    } else if (Integer.parseInt(modelBookingStatus.getData().getBooking_status()) != 1001 &&
                            Integer.parseInt(modelBookingStatus.getData().getBooking_status()) != 1005) {


                        if (openTrackScreen == 0) {
                            openTrackScreen = 1;
                            Intent intent = new Intent(this, BoltTrackingActivity.class);
                            intent.putExtra("BOOKING_ID", "" + modelBookingStatus.getData().getBooking_id());
                            startActivity(intent);
                            try {
                                finish();

                            } catch (Exception e) {


                            }

                            finish();
                        }
                    }
                    break;

                // Only the first active ride is read; an empty list throws and is swallowed.
                // onResume posts this request, so the check repeats each time the screen comes
                // back.
                case "ACTIVE_RIDE":
                    ModelActiveRide modelActiveRide = SingletonGson.getInstance().fromJson("" + response, ModelActiveRide.class);
                    if (modelActiveRide.getData().get(0).getBooking_status().equals("1002") ||
                            modelActiveRide.getData().get(0).getBooking_status().equals("1003") ||
                            modelActiveRide.getData().get(0).getBooking_status().equals("1004")) {
                        // Tracking opens automatically only when the app config does not allow
                        // several rides at once.
                        if (!sessionManager.getAppConfig().getData().getRide_config().isMultiple_rides()) {
                            if (openTrackScreen == 0) {
                                openTrackScreen = 1;
                                Intent intent = new Intent(this, BoltTrackingActivity.class);
                                intent.putExtra("BOOKING_ID", "" + modelActiveRide.getData().get(0).getId());
                                startActivity(intent);
                            }

                        }
                    } else if (modelActiveRide.getData().get(0).getBooking_status().equals("1005")) {
                        // Status 1005 sends the user to the fare screen while the payment status
                        // is anything other than 1.
                        if (modelActiveRide.getData().get(0).getPayment_status() != 1) {
                            Intent intent = new Intent(this, FareActivity.class);
                            intent.putExtra("BOOKING_ID", "" + modelActiveRide.getData().get(0).getId());
                            startActivity(intent);
                        }
                    }

                    break;

                // Stores the booking id for cancel and EventBus handling, swaps the location sheet
                // for the connecting sheet, and starts the one-minute status poll.
                case "CONFIRM_BOOKING":
                    ModelConfirm modelConfirm = SingletonGson.getInstance().fromJson("" + response, ModelConfirm.class);
                    booking_id = String.valueOf(modelConfirm.getData().getId());
                    location_sheet.setVisibility(View.GONE);
                    driver_connecting_sheet.setVisibility(View.VISIBLE);
                    runProgressBar(modelConfirm.getData().getId());

                    break;

                // Restores the Confirm button and keeps the reply for the confirm and payment
                // clicks.
                case "CHECK_OUT_RIDE_NOW":

                    progress_bar.setVisibility(View.GONE);
                    tvConfirm.setVisibility(View.VISIBLE);

                    modelCheckOut = SingletonGson.getInstance().fromJson("" + response, ModelCheckOut.class);

                    if (!modelCheckOut.getData().getEstimate_time().equals("")) {
                        // An estimate of "5 mins" shows as "5" next to "min". Text without " mins"
                        // is shown whole, and an empty estimate leaves the pin unchanged.
                        pin_time.setText("" + modelCheckOut.getData().getEstimate_time().replace(" mins", ""));
                        pin_timemin.setText("min");

                    }
                    checkOutId = String.valueOf(modelCheckOut.getData().getId());
                    // The view refresh needs modelCheckOut, so it runs after the field is set.
                    setDataCheckout();
                    break;

                case "CHECK_OUT_RIDE_NOW2":

                    // This local variable shadows the field, so this reply updates only the time
                    // pin and leaves modelCheckOut and checkOutId unchanged.
                    ModelCheckOut modelCheckOut = SingletonGson.getInstance().fromJson("" + response, ModelCheckOut.class);
                    if (!modelCheckOut.getData().getEstimate_time().equals("")) {
                        pin_time.setText("" + modelCheckOut.getData().getEstimate_time().replace(" mins", ""));
                        pin_timemin.setText("min");

                    }

                    break;


                // The three status checks are separate ifs. 1002 opens tracking, 1006 and 1007
                // return to the main screen, and 1016 shows the server message and closes.
                case "AUTO_CANCEL":

                    ModelAutoCancel modelAutoCancel = SingletonGson.getInstance().fromJson("" + response, ModelAutoCancel.class);
                    if (Integer.parseInt(modelAutoCancel.getData().getBooking_status()) == 1002) {
                        if (openTrackScreen == 0) {
                            openTrackScreen = 1;
                            Intent intent = new Intent(this, BoltTrackingActivity.class);
                            intent.putExtra("BOOKING_ID", "" + modelAutoCancel.getData().getBooking_id());
                            startActivity(intent);
                            try {
                                NewCheckoutActivity.activity.finish();

                            } catch (Exception e) {

                            }
                            finish();
                        }

                    }

                    if (Integer.parseInt(modelAutoCancel.getData().getBooking_status()) == 1006 || Integer.parseInt(modelAutoCancel.getData().getBooking_status()) == 1007) {
                        // If the timer was never started, this throws and the outer catch skips
                        // the rest of this branch.
                        countDown.cancel();
                        driver_connecting_sheet.setVisibility(View.GONE);
                        try {
                            // activity holds the newest instance, normally this one, which finish
                            // below also closes.
                            activity.finish();

                        } catch (Exception e) {

                        }
                        startActivity(new Intent(this, BoltMainActivity.class));
                        finish();
                    }
                    if (Integer.parseInt(modelAutoCancel.getData().getBooking_status()) == 1016) {
                        Toast.makeText(this, "" + modelAutoCancel.getMessage(), Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    break;
            }
        } catch (Exception e) {

        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Code 500 is the payment-option screen. A result without data makes data null, so the
            // read throws, the catch swallows it, and modelCheckOut stays as it was.
            if (requestCode == 500) {
                modelCheckOut = SingletonGson.getInstance().fromJson("" + data.getStringExtra("SCRIPT"), ModelCheckOut.class);
                // The views are refreshed from the returned checkout, but checkOutId keeps its
                // earlier value.
                setDataCheckout();
            }
            if (requestCode == COUPON_ACTIVITY) {
                modelCheckOut = SingletonGson.getInstance().fromJson("" + data.getExtras().getString("COUPON_RESPONSE"), ModelCheckOut.class);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Requires modelCheckOut to be non-null. It shows the selected payment method's name and the
     * estimated bill.
     */
    private void setDataCheckout() {
        tvPaymentName.setText("" + modelCheckOut.getData().getSelectedPaymentMethod().getName());

        est_amount_txt.setText("" + modelCheckOut.getData().getEstimate_bill());
    }

    @Override
    public void onFetchResultZero(String message, String requestName) {
        // Undoes onAPIRunningState for any request that ends with a message instead of data.
        spinKit.setVisibility(View.GONE);
        progress_bar.setVisibility(View.GONE);
        tvConfirm.setVisibility(View.VISIBLE);

        // No toast for the status poll or the active-ride check, since those are started by the
        // timer and onResume rather than by the user.
        if (requestName.equals("CHECK_STATUS") || requestName.equals("ACTIVE_RIDE")) {

        } else {
            Toast.makeText(this, "" + message, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Returns true when either fine or coarse location is granted. Otherwise it requests fine
     * location, shows a toast and returns false, so each call can trigger a permission prompt.
     */
    private boolean checkPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
            Toast.makeText(this, "Please give location permission", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The map must already exist because onLocationPermissionGranted uses it. Only the first
        // result is checked, since a single permission is requested.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE && mGoogleMap != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onLocationPermissionGranted();
        }
    }

    /**
     * Writes the request keys into the extras map itself. That works because the keys read back,
     * such as SELECTED_AREA_ID, differ from the keys written, such as area. checkout_step "2" and
     * the stored checkOutId tie this request to the earlier checkout, and a null dropLocationArray
     * throws out to the caller.
     */
    private void callCheckOutAPI2() throws Exception {


        hashMap.put("booking_type", "1");
        hashMap.put("pickup_latitude", "" + PICK_LAT);
        hashMap.put("pickup_longitude", "" + PICK_LNG);
        hashMap.put("area", "" + hashMap.get("SELECTED_AREA_ID"));
        hashMap.put("pick_up_location", "" + PICKUP_ADDRESS);
        hashMap.put("later_date", "");
        hashMap.put("segment_id", "1");
        hashMap.put("vehicle_type", "" + hashMap.get("SERVICE_VEHICLE_ID"));
        hashMap.put("service_type", "" + hashMap.get("SELECTED_SERVICE_ID"));
        hashMap.put("later_time", "");
        hashMap.put("drop_location", "" + dropLocationArray);
        hashMap.put("total_drop_location", "" + dropLocationArray.length());
        hashMap.put("checkout_id", "" + checkOutId);
        hashMap.put("checkout_step", "2");
        callRideNowApi2();
    }
    /**
     * Posts the extras map as CHECK_OUT_RIDE_NOW2, whose reply only refreshes the time pin.
     */
    private void callRideNowApi2() {
        try {
            apiManagerNew._post("CHECK_OUT_RIDE_NOW2", "https://backend.example/multi-service-v2/public/api/user/checkout", hashMap, sessionManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Polls the booking status every second for one minute, then auto-cancels the booking.
    private void runProgressBar(int id) {
        try {
            // Sixty seconds at one-second ticks gives about sixty status requests unless a reply
            // cancels the timer first.
            countDown = new CountDownTimer(60000, 1000) {
                public void onTick(long millisUntilFinished) {
                    // With 45000 ms left: (60000 - 45000) / 60000 = 0.25, times 100 gives 25. The
                    // first tick, at about 60000 ms left, gives 0.
                    int value = (int) ((60000 - millisUntilFinished) / 60000.0f * 100.0);
                    progress.setProgress(value);

                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("booking_id", "" + id);
                    try {
                        // Each reply goes to the CHECK_STATUS case, which can cancel this timer
                        // and leave the screen.
                        apiManagerNew._post("CHECK_STATUS", "https://backend.example/multi-service-v2/public/api/check-booking-status", hashMap, sessionManager);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // When the minute ends with the booking still waiting, this asks the server to
                // auto-cancel and closes the screen at once.
                public void onFinish() {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("booking_id", "" + id);
                    try {
                        apiManagerNew._post("AUTO_CANCEL", "https://backend.example/multi-service-v2/public/api/user/booking/autocancel", hashMap, sessionManager);
                        BoltCheckoutActivity.this.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }.start();
        } catch (Exception e) {

        }


    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // countDown is null if no booking was confirmed, and the catch absorbs that. Otherwise
        // cancelling stops the ticks from posting requests and touching views after destruction.
        try {
            countDown.cancel();
        } catch (Exception e) {

        }


    }

    void hideStatusbar() {
        // From API 23, this asks for dark status-bar icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // API 21 to 30, inclusive, gets a transparent status bar with the layout drawn behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.R)
        {
            final Window window=getWindow();
            window.setStatusBarColor(Color.TRANSPARENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            final Window window=getWindow();
            window.setStatusBarColor(Color.TRANSPARENT);
            WindowCompat.setDecorFitsSystemWindows(window, false);
        }

    }

    /**
     * Delivered only between onStart and onStop. It acts only once CONFIRM_BOOKING has set
     * booking_id, the id that tracking is opened with.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String messageEvent) {
        Log.d("onMessageEvent", messageEvent);
        // Unlike the reply paths, this does not check openTrackScreen.
        if (booking_id != null && (messageEvent.equals("ACCEPT_BOOKING") ||
                messageEvent.equals("ARRIVED_AT_PICKUP"))) {

            Intent intent = new Intent(BoltCheckoutActivity.this, BoltTrackingActivity.class);
            intent.putExtra("BOOKING_ID", "" + booking_id);
            startActivity(intent);
            try {
                NewCheckoutActivity.activity.finish();

            } catch (Exception e) {

            }

            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while the screen is started. That is why onMessageEvent fires only
        // between onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        try {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("segment_type", "1");
            // Posts ACTIVE_RIDE with no body each time the screen resumes, so a ride already under
            // way can redirect to tracking or the fare screen.
            apiManagerNew._post("ACTIVE_RIDE", "https://backend.example/multi-service-v2/public/api/user/booking/active", null, sessionManager);
        } catch (Exception e) {
            DrarovelLog.logE("TAG", "Exception caught while calling API " + e.getMessage());
        }

        super.onResume();
    }






    /**
     * Reverse geocodes the camera centre. It updates the pickup fields and has a new checkout
     * request sent from the main thread.
     */
    private class GetAddressTask extends AsyncTask<Location, Void, String> {
        /**
         * onMapReady passes the application context, which the Geocoder below uses.
         */
        Context mContext;

        public GetAddressTask(Context context) {
            super();
            mContext = context;
        }

        @Override
        protected String doInBackground(Location... params) {

            String addressText = "";

            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());

            Location location = params[0];
            List<Address> addresses = null;
            try {
                // Asks for at most one address.
                addresses = geocoder.getFromLocation(location.getLatitude(),
                        location.getLongitude(), 1);
            } catch (IOException ioException) {
                Log.e("LocationSampleActivity",
                        "IO Exception in getFromLocation()");
                ioException.printStackTrace();
                try {
                    // When the platform geocoder fails with an I/O error, this requests the Google
                    // geocoding web service for the same point as GOOGLE_PLACE_PICKER. It then
                    // returns empty text, which sends onPostExecute down its no-address path.
                    apiManagerNew._getgoogleAPI("GOOGLE_PLACE_PICKER", "https://maps.googleapis.com/maps/api/geocode/json?" + "latlng=" + targetLocation.getLatitude() + "," + targetLocation.getLongitude() + "&key=" + Config.getEncodedApiKey(BoltCheckoutActivity.this) + "&sensor=true");
                } catch (Exception e) {
                    DrarovelLog.logE("TAG", "Exception caught while calling API " + e.getMessage());

                }

                return addressText;
            } catch (IllegalArgumentException illegalArgumentException) {
                String errorString = "Illegal arguments "
                        + Double.toString(location.getLatitude()) + " , "
                        + Double.toString(location.getLongitude())
                        + " passed to address service";
                Log.e("LocationSampleActivity", errorString);
                illegalArgumentException.printStackTrace();
                return errorString;
            }
            // If the reverse geocode returned an address
            if (addresses != null && addresses.size() > 0) {

                Address address = addresses.get(0);


                // These pickup fields are written from the background thread. The checkout request
                // that reads them is queued to the main thread just after.
                selected_address = addresses.get(0).getAddressLine(0);
                selected_address = getFormated(selected_address);
                PICK_LAT = String.valueOf(location.getLatitude());
                PICK_LNG = String.valueOf(location.getLongitude());
                PICK_LOCATION = new LatLng(Double.parseDouble(PICK_LAT), Double.parseDouble(PICK_LNG));

                // callCheckOutAPI refills the shared data map, so it runs on the main thread like the
                // other checkout requests.
                runOnUiThread(() -> {
                    try {

                        callCheckOutAPI("1");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

                try {
                    // The address's country code is stored in the session, and a failure here is
                    // ignored.
                    sessionManager.setCountrCode(addresses.get(0).getCountryCode());

                } catch (Exception e) {

                }


                Log.i("***Address", "" + address);
                // The label must be set on the main thread, so it is posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_location.setText(getFormated(address.getAddressLine(0) + ""));
                    }
                });


                int maxLines = address.getMaxAddressLineIndex();
                if (maxLines <= 0) {
                    addressText = address.getAddressLine(0);
                }
                addressText = String.format("%s", addressText);
            } else {

                try {
                    // With no address found, this asks the Google geocoding web service and
                    // returns empty text.
                    apiManagerNew._getgoogleAPI("GOOGLE_PLACE_PICKER", "https://maps.googleapis.com/maps/api/geocode/json?" + "latlng=" + targetLocation.getLatitude() + "," + targetLocation.getLongitude() + "&key=" + Config.getEncodedApiKey(BoltCheckoutActivity.this) + "&sensor=true");
                } catch (Exception e) {
                    DrarovelLog.logE("TAG", "Exception caught while calling API " + e.getMessage());

                }

            }
            return addressText;
        }

        /**
         * The formatted text goes to PICKUP_ADDRESS, which callCheckOutAPI2 sends as
         * pick_up_location.
         */
        private void setAddressTet(String s) {
            PICKUP_ADDRESS = getFormated("" + s);
        }

        @Override
        protected void onPostExecute(String address) {
            try {
                // A non-empty result counts as an address. The return below skips the fallback
                // path.
                if (!address.equals("")) {
                    if (showAddress == 1) {
                        showAddress = 0;

                    } else {


                        // A result containing "Unnamed" is not kept. The Google geocoding web
                        // service is asked instead.
                        if (address.contains("Unnamed")) {

                            try {
                                apiManagerNew._getgoogleAPI("GOOGLE_PLACE_PICKER", "https://maps.googleapis.com/maps/api/geocode/json?" + "latlng=" + targetLocation.getLatitude() + "," + targetLocation.getLongitude() + "&key=" + Config.getEncodedApiKey(BoltCheckoutActivity.this) + "&sensor=true");
                            } catch (Exception e) {
                                DrarovelLog.logE("TAG", "Exception caught while calling API " + e.getMessage());

                            }
                        } else {
                            setAddressTet("" + address);
                        }



                    }
                    return;
                }
            } catch (Exception e) {
                return;
            }

            // No address found: ask the Google geocoder and use the raw coordinates meanwhile.
            try {

                apiManagerNew._getgoogleAPI("GOOGLE_PLACE_PICKER", "https://maps.googleapis.com/maps/api/geocode/json?" + "latlng=" + targetLocation.getLatitude() + "," + targetLocation.getLongitude() + "&key=" + Config.getEncodedApiKey(BoltCheckoutActivity.this) + "&sensor=true");
            } catch (Exception ex) {
                DrarovelLog.logE("TAG", "Exception caught while calling API " + ex.getMessage());

            }
            try {
                // The coordinates are written as "latitude,longitude" and pass through getFormated
                // like any address.
                setAddressTet(targetLocation.getLatitude() + "," + targetLocation.getLongitude());
            } catch (Exception e) {

            }

        }
    }

    /**
     * Drops the first comma-separated part and any later part that contains "+", keeping the
     * leading spaces of each part. "A, B, C" gives " B, C". "A, B, C+1" gives " B," because the
     * comma is added before the last part is dropped. Text with no comma gives "", and null
     * throws.
     */
    private String getFormated(String addreess) {
        String[] parts = addreess.split(",");
        StringBuilder completeAddr = new StringBuilder();
        for (int i = 1; i < parts.length; i++) {
            if (!parts[i].contains("+")) {
                completeAddr.append(parts[i]);
                if (i != parts.length - 1) completeAddr.append(",");
            }
        }

        return completeAddr.toString();
    }


}
