package com.solvevia.multi_measures.billing;

/**
 * The outcome of a billing operation: the store's response code (0 = OK) or one of
 * BillingHelper's own negative codes, and a message.
 */
public class BillingResult {

    int response;
    String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response " + response + ")";
    }
}
