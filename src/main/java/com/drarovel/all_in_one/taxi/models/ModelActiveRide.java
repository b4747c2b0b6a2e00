/*
 * Gson shape of the active rides answer: a data list whose rides carry an id, a text booking
 * status and a numeric payment status.
 */
package com.drarovel.all_in_one.taxi.models;

import java.util.List;

/**
 * The rider's active rides.
 */
public class ModelActiveRide {

    /**
     * Null when the answer has no data.
     */
    private List<Ride> data;

    public List<Ride> getData() {
        return data;
    }

    public static class Ride {
        private int id;
        private String booking_status;
        private int payment_status;

        public int getId() {
            return id;
        }

        public String getBooking_status() {
            return booking_status;
        }

        public int getPayment_status() {
            return payment_status;
        }
    }
}
