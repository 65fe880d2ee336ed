package com.solvevia.multi_measures.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the store's broadcast that the purchases changed and tells the listener.
 */
public class PurchaseReceiver extends BroadcastReceiver {

    public interface PurchaseUpdateListener {
        void onPurchasesUpdated();
    }

    PurchaseUpdateListener listener;

    public PurchaseReceiver(PurchaseUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onPurchasesUpdated();
    }
}
