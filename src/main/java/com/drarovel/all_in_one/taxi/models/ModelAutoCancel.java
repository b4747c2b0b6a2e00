/*
 * Gson shape of an answer holding a message and a data object with the booking id and its text
 * status.
 */
package com.drarovel.all_in_one.taxi.models;

/**
 * The answer of the booking status and cancel calls.
 */
public class ModelAutoCancel {

    private String message;
    /**
     * Null when the answer has no data.
     */
    private Data data;

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private int booking_id;
        private String booking_status;

        public int getBooking_id() {
            return booking_id;
        }

        public String getBooking_status() {
            return booking_status;
        }
    }
}
