/*
 * Two requests drive the screen, told apart by requestName in onFetchComplete. PAYMENT_OPTIONS
 * fills optionIds and the list in the same order, so a row's position picks its id. CHANGE_PAYMENT
 * posts the tapped id together with the checkout and card extras. Any result-zero answer only
 * shows a toast and keeps the screen open.
 */
package com.drarovel.all_in_one.taxi.boltui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.drarovel.all_in_one.R;
import com.drarovel.all_in_one.multiService.baseClass.BaseActivity;
import com.drarovel.all_in_one.multiService.utils.ApiManagerNew;
import com.drarovel.all_in_one.multiService.utils.SessionManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the payment options the backend offers, the current one (PAYMENT_OPTION_ID) marked. A tap
 * sets that option on the checkout (CHECKOUT_ID, with CREDIT_CARD_ID) and returns the updated
 * checkout JSON as "SCRIPT" with RESULT_OK. Back returns no data.
 */
public class PaymentActivity extends BaseActivity implements ApiManagerNew.APIFETCHER {

    ListView paymentList;
    ApiManagerNew apiManagerNew;
    SessionManager sessionManager;
    /**
     * Index i is the id of list row i; it is filled only from the options answer, so no row exists
     * to tap before that answer arrives.
     */
    final List<String> optionIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        paymentList = findViewById(R.id.payment_list);
        sessionManager = new SessionManager(this);
        apiManagerNew = new ApiManagerNew(this, this);
        // An empty map still goes out as a POST.
        apiManagerNew._post("PAYMENT_OPTIONS", "https://backend.example/multi-service-v2/public/api/user/payment-option", new HashMap<>(), sessionManager);
        paymentList.setOnItemClickListener((parent, view, position, id) -> {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("checkout", getIntent().getStringExtra("CHECKOUT_ID"));
            hashMap.put("payment_method_id", optionIds.get(position));
            // Extras are read at each tap; a missing one is sent as the text null.
            hashMap.put("card_id", getIntent().getStringExtra("CREDIT_CARD_ID"));
            apiManagerNew._post("CHANGE_PAYMENT", "https://backend.example/multi-service-v2/public/api/user/checkout/payment-method", hashMap, sessionManager);
        });
    }

    @Override
    public void onAPIRunningState(int requestCode, String requestName) {
    }

    @Override
    public void onFetchComplete(Object response, String requestName) {
        if (requestName.equals("CHANGE_PAYMENT")) {
            // The raw body goes back unparsed.
            setResult(RESULT_OK, new Intent().putExtra("SCRIPT", "" + response));
            finish();
            return;
        }
        try {
            // Expects data as an array of objects with id and name; a missing key throws, and the
            // toast shows the JSON error.
            JSONArray options = new JSONObject("" + response).getJSONArray("data");
            List<String> names = new ArrayList<>();
            for (int i = 0; i < options.length(); i++) {
                optionIds.add(options.getJSONObject(i).getString("id"));
                names.add(options.getJSONObject(i).getString("name"));
            }
            paymentList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
            // indexOf gives -1 for a null or unknown id, leaving no row checked; ids ["1","2"]
            // with PAYMENT_OPTION_ID "2" check row 1.
            int current = optionIds.indexOf(getIntent().getStringExtra("PAYMENT_OPTION_ID"));
            if (current >= 0) paymentList.setItemChecked(current, true);
        } catch (Exception e) {
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFetchResultZero(String message, String requestName) {
        // This covers CHANGE_PAYMENT too, so the list stays up for another tap.
        Toast.makeText(this, "" + message, Toast.LENGTH_SHORT).show();
    }
}
