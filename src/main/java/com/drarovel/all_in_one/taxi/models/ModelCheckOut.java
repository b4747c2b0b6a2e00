/*
 * Gson shape of the checkout answer, read through getters only. data holds the checkout id, the
 * time and bill estimates as text, and the chosen payment method both as plain ids and as a nested
 * object with id and name.
 */
package com.drarovel.all_in_one.taxi.models;

import com.google.gson.annotations.SerializedName;

/**
 * The checkout answer: the fare estimate and the payment method chosen for it.
 */
public class ModelCheckOut {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private int id;
        private String estimate_time;
        private String estimate_bill;
        private String payment_method_id;
        private String card_id;
        /**
         * Binds the JSON key selected_payment_method to this camel-case field; the other fields
         * match their JSON keys as written.
         */
        @SerializedName("selected_payment_method")
        private PaymentMethod selectedPaymentMethod;

        public int getId() {
            return id;
        }

        public String getEstimate_time() {
            return estimate_time;
        }

        public String getEstimate_bill() {
            return estimate_bill;
        }

        public String getPayment_method_id() {
            return payment_method_id;
        }

        public String getCard_id() {
            return card_id;
        }

        public PaymentMethod getSelectedPaymentMethod() {
            return selectedPaymentMethod;
        }
    }

    public static class PaymentMethod {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
