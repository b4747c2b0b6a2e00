package com.drarovel.all_in_one.taxi.models;

/**
 * The app config kept by SessionManager. Parts missing from the JSON keep their defaults, so
 * multiple rides are off unless the config allows them.
 */
public class ModelAppConfig {

    private Data data = new Data();

    public Data getData() {
        return data;
    }

    public static class Data {
        private RideConfig ride_config = new RideConfig();

        public RideConfig getRide_config() {
            return ride_config;
        }
    }

    public static class RideConfig {
        private boolean multiple_rides;

        public boolean isMultiple_rides() {
            return multiple_rides;
        }
    }
}
