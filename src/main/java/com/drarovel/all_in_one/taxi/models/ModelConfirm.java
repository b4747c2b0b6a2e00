package com.drarovel.all_in_one.taxi.models;

/**
 * The confirm answer: the booking made from the checkout.
 */
public class ModelConfirm {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private int id;

        public int getId() {
            return id;
        }
    }
}
