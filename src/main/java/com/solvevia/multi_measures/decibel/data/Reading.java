/*
 * Holds one integer reading with the device's manufacturer, model and id, for mapping to and from
 * Firebase Realtime Database; stored fields without a matching member are skipped when reading.
 */
package com.solvevia.multi_measures.decibel.data;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class Reading {
    public int    value        = 0;
    public String manufacturer = "";
    public String model        = "";
    public String id           = "";
    public String appVersion   = "";
    public boolean verified     = false;

    /**
     * Firebase's object mapping needs this no-argument constructor, and every field then keeps its
     * default.
     */
    public Reading() {
    }

    public Reading(int value, String manufacturer, String model, String id) {
        this.value = value;
        this.manufacturer = manufacturer;
        this.model = model;
        this.id = id;
        // The version is fixed here rather than taken from the caller, and each new reading starts
        // unverified.
        this.appVersion = "2.3.8";
        this.verified = false;
    }

}
