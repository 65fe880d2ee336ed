/*
 * Wraps the store's version 3 in-app billing service: startSetup connects and checks support,
 * queryInventoryAsync then gathers the owned purchases page by page followed by their store
 * listings, and launchPurchaseFlow opens the store's purchase screen, whose answer comes back
 * through handleActivityResult. The setupDone flag that startSetup sets gates the inventory query
 * and the purchase flow. Remote calls run on the calling thread; setup and inventory results are
 * posted to the main thread through one shared handler, while purchase outcomes reach their
 * listener directly. A purchase, listed or just bought, is kept only if verifyPurchase accepts its
 * signature against the key given to the constructor. The most recently launched purchase is the
 * pending one, held in requestCode and purchaseListener until its result arrives or dispose clears
 * it.
 */
package com.solvevia.multi_measures;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.BillingServiceStandIn;
import com.android.vending.billing.IInAppBillingService;
import com.solvevia.multi_measures.billing.BillingResult;
import com.solvevia.multi_measures.billing.Inventory;
import com.solvevia.multi_measures.billing.Purchase;
import com.solvevia.multi_measures.billing.SkuDetails;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to the store's in-app billing service (version 3): setup, the inventory of owned items
 * and the purchase flow. A purchase counts only when the store's signature of it verifies against
 * the app's public key. Listeners hear on the main thread.
 */
public class BillingHelper {

    /**
     * Called on the main thread once startSetup has its answer; the result is OK only when billing
     * is supported for this version and item type.
     */
    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    /**
     * Called on the main thread; the inventory is never null, but after a failure it holds only
     * what was found before the failing step.
     */
    public interface QueryInventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    /**
     * Gets a null purchase on every failure; only a verified and parsed purchase comes with an OK
     * result.
     */
    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    /**
     * Sent with every remote call; startSetup asks whether this version supports items of
     * ITEM_TYPE_INAPP.
     */
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";

    // The store's response codes
    static final int RESULT_OK = 0;

    // This helper's own codes
    static final int HELPER_REMOTE_EXCEPTION = -1001;
    /**
     * Used when a bundle lacks its response code or lists, or when a store OK arrives without the
     * data it should carry, so an OK code is never reported for a step that failed.
     */
    static final int HELPER_BAD_RESPONSE = -1002;
    static final int HELPER_VERIFICATION_FAILED = -1003;
    static final int HELPER_USER_CANCELLED = -1005;
    static final int HELPER_UNKNOWN_RESULT = -1006;
    static final int HELPER_NOT_SET_UP = -1008;

    final Context context;
    final String signatureBase64;
    /**
     * Bound to the main looper, so posted listener calls run on the UI thread whatever thread
     * started the operation.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null until startSetup and again after dispose; the query and purchase paths touch it only
     * when setupDone is true.
     */
    IInAppBillingService service = null;
    boolean setupDone = false;
    boolean debugLogging = false;

    /**
     * Set together with purchaseListener only when a buy intent was started; handleActivityResult
     * accepts a result only if its code matches and a listener is still pending.
     */
    int requestCode;
    PurchaseFinishedListener purchaseListener = null;

    public BillingHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        this.signatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    void log(String message) {
        if (debugLogging) {
            Log.d("BillingHelper", message);
        }
    }

    /**
     * Connects to the store and asks whether it supports in-app billing.
     */
    public void startSetup(final SetupFinishedListener listener) {
        // The returned service is used right away; setupDone stays false on any non-zero answer or
        // on a remote exception.
        service = BillingServiceStandIn.connect(context);
        BillingResult result;
        try {
            int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
            setupDone = response == RESULT_OK;
            result = new BillingResult(response, setupDone ? "Setup successful." : "Billing is not supported.");
        } catch (RemoteException e) {
            result = new BillingResult(HELPER_REMOTE_EXCEPTION, "Remote exception during setup.");
        }

        log(result.toString());
        final BillingResult setupResult = result;
        // Posted rather than called directly, so the listener runs on the main thread even when
        // setup was started on another thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(setupResult);
            }
        });
    }

    /**
     * The owned items whose signature verifies, and the store's listings of them.
     */
    public void queryInventoryAsync(final QueryInventoryListener listener) {
        // Created before the checks so that the listener receives an inventory even on failure.
        final Inventory inventory = new Inventory();
        ArrayList<String> owned = new ArrayList<>();
        // A failed purchase query skips the details query; owned collects only the SKUs of
        // verified purchases, so unverified items are neither in the inventory nor priced.
        BillingResult result = setupDone ? queryPurchases(inventory, owned) : new BillingResult(HELPER_NOT_SET_UP, "Billing is not set up.");
        // With no verified purchases the details call is skipped and the OK result from
        // queryPurchases stands.
        if (result.isSuccess() && !owned.isEmpty()) {
            result = querySkuDetails(inventory, owned);
        }

        log(result.toString());
        final BillingResult queryResult = result;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(queryResult, inventory);
            }
        });
    }

    /**
     * Pages through the owned purchases: each answer carries parallel data and signature lists
     * and, while more remain, a continuation token for the next call. Returns at the first failing
     * page, leaving the purchases from earlier pages in inventory and owned.
     */
    BillingResult queryPurchases(Inventory inventory, ArrayList<String> owned) {
        String continuationToken = null;
        try {
            do {
                Bundle answer = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
                // A bundle without RESPONSE_CODE counts as a bad response rather than as OK.
                int response = answer.getInt("RESPONSE_CODE", HELPER_BAD_RESPONSE);
                ArrayList<String> data = answer.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatures = answer.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                if (response != RESULT_OK) {
                    return new BillingResult(response, "Error getting the purchases.");
                }
                // Entry i of the data list is signed by entry i of the signature list, so lists of
                // different lengths cannot be paired.
                if (data == null || signatures == null || data.size() != signatures.size()) {
                    return new BillingResult(HELPER_BAD_RESPONSE, "Bad purchase lists.");
                }

                for (int i = 0; i < data.size(); i++) {
                    // A purchase whose signature fails is logged and dropped, and the loop goes on
                    // with the next one.
                    if (verifyPurchase(signatureBase64, data.get(i), signatures.get(i))) {
                        Purchase purchase = new Purchase(data.get(i), signatures.get(i));
                        inventory.addPurchase(purchase);
                        owned.add(purchase.getSku());
                    } else {
                        log("Purchase signature verification failed: " + data.get(i));
                    }
                }
                // A null or empty token ends the loop; any other token fetches the next page.
                continuationToken = answer.getString("INAPP_CONTINUATION_TOKEN");
            } while (!TextUtils.isEmpty(continuationToken));
        } catch (RemoteException e) {
            return new BillingResult(HELPER_REMOTE_EXCEPTION, "Remote exception getting the purchases.");
        } catch (JSONException e) {
            return new BillingResult(HELPER_BAD_RESPONSE, "Bad purchase data.");
        }
        return new BillingResult(RESULT_OK, "Inventory refreshed.");
    }

    /**
     * Asks for the listings of all the given SKUs in one call and adds each parsed listing to the
     * inventory under its productId.
     */
    BillingResult querySkuDetails(Inventory inventory, ArrayList<String> skus) {
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skus);
        try {
            Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
            int response = details.getInt("RESPONSE_CODE", HELPER_BAD_RESPONSE);
            ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
            if (response != RESULT_OK || list == null) {
                // An OK response without a details list becomes HELPER_BAD_RESPONSE (-1002), so
                // the caller never sees success without listings; any other code passes through,
                // e.g. 6 stays 6.
                return new BillingResult(response == RESULT_OK ? HELPER_BAD_RESPONSE : response, "Error getting the item details.");
            }
            // A JSONException on one listing abandons the rest, keeping the listings added before
            // it.
            for (String json : list) {
                inventory.addSkuDetails(new SkuDetails(json));
            }
        } catch (RemoteException e) {
            return new BillingResult(HELPER_REMOTE_EXCEPTION, "Remote exception getting the item details.");
        } catch (JSONException e) {
            return new BillingResult(HELPER_BAD_RESPONSE, "Bad item details.");
        }
        return new BillingResult(RESULT_OK, "Inventory refreshed.");
    }

    /**
     * Asks the store to sell the item. Its purchase screen answers through the activity's result,
     * which the activity hands to handleActivityResult; a refusal reaches the listener at once.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener, String extraData) {
        // Set on every path that does not start the store's screen; such refusals reach the
        // listener synchronously on the calling thread.
        BillingResult refused;
        if (!setupDone) {
            refused = new BillingResult(HELPER_NOT_SET_UP, "Billing is not set up.");
        } else {
            try {
                Bundle answer = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
                int response = answer.getInt("RESPONSE_CODE", HELPER_BAD_RESPONSE);
                Intent buyIntent = answer.getParcelable("BUY_INTENT");
                // Both an OK code and an intent are needed; an OK without BUY_INTENT is turned
                // into HELPER_BAD_RESPONSE below.
                if (response == RESULT_OK && buyIntent != null) {
                    // Stored before the screen starts because its result arrives later through
                    // handleActivityResult; a second launch before then overwrites the first
                    // listener.
                    this.requestCode = requestCode;
                    purchaseListener = listener;
                    activity.startActivityForResult(buyIntent, requestCode);
                    return;
                }
                refused = new BillingResult(response == RESULT_OK ? HELPER_BAD_RESPONSE : response, "Unable to buy " + sku + ".");
            } catch (RemoteException e) {
                refused = new BillingResult(HELPER_REMOTE_EXCEPTION, "Remote exception buying " + sku + ".");
            }
        }

        log(refused.toString());
        listener.onPurchaseFinished(refused, null);
    }

    /**
     * Takes the store's answer to a purchase started with launchPurchaseFlow; false for any other
     * activity result. Only an OK answer with signed purchase data that verifies is a purchase.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or ones arriving with no purchase pending, are left to
        // the caller.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }

        PurchaseFinishedListener listener = purchaseListener;
        // Cleared before any call, so the listener is told only once even if the same result is
        // delivered again.
        purchaseListener = null;

        if (data == null) {
            listener.onPurchaseFinished(new BillingResult(HELPER_BAD_RESPONSE, "No purchase data."), null);
            return true;
        }

        // A missing RESPONSE_CODE extra reads as OK, so the outcome then rests on resultCode and
        // on the signature check.
        int response = data.getIntExtra("RESPONSE_CODE", RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        BillingResult result;
        Purchase purchase = null;
        // Activity OK with store OK goes on to verify and parse; activity OK with a store error
        // passes that error on; a cancel maps a store OK to HELPER_USER_CANCELLED (-1005) but
        // keeps a store error, e.g. 1 stays 1; any other resultCode gives HELPER_UNKNOWN_RESULT.
        if (resultCode == Activity.RESULT_OK && response == RESULT_OK) {
            // Checked before parsing, so data whose signature does not match is never turned into
            // a Purchase.
            if (!verifyPurchase(signatureBase64, purchaseData, signature)) {
                result = new BillingResult(HELPER_VERIFICATION_FAILED, "Signature verification failed.");
            } else {
                try {
                    purchase = new Purchase(purchaseData, signature);
                    result = new BillingResult(RESULT_OK, "Purchase successful.");
                } catch (JSONException e) {
                    result = new BillingResult(HELPER_BAD_RESPONSE, "Bad purchase data.");
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            result = new BillingResult(response, "Purchase refused.");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result = new BillingResult(response == RESULT_OK ? HELPER_USER_CANCELLED : response, "Purchase cancelled.");
        } else {
            result = new BillingResult(HELPER_UNKNOWN_RESULT, "Unknown purchase result.");
        }

        log(result.toString());
        listener.onPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Afterwards queries and purchases are refused with HELPER_NOT_SET_UP until startSetup runs
     * again, and a late activity result is not claimed.
     */
    public void dispose() {
        setupDone = false;
        service = null;
        purchaseListener = null;
    }

    /**
     * True when the signature is the SHA1withRSA signature of the data under the Base64 X.509
     * public key; false when any of them is missing.
     */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // TextUtils.isEmpty treats null and empty alike, so a missing key, data or signature fails
        // at once.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }

        try {
            // The key string is Base64 of a DER-encoded X.509 SubjectPublicKeyInfo, the form
            // X509EncodedKeySpec expects.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature covers the UTF-8 bytes of the exact JSON text, so that text must reach
            // here unchanged.
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
