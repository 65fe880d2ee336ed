/*
 * Tests the in-app billing path under Robolectric: the purchase query made when a tool activity
 * opens, the unlock dialog that the decibel settings' weighting list opens, and how BillingHelper
 * treats the results a store returns. Each test either keeps the default service held in
 * BillingServiceStandIn's static field or installs a TestStore through paidStore, which also makes
 * a fresh RSA key's public half the app's billing key. Purchases are faked by signing a small JSON
 * record with that key's private half, as storeAnswer does. tearDown restores a new
 * BillingServiceStandIn and clears the key, because both are static and would otherwise leak a
 * paid store into the next test.
 */
package com.solvevia.multi_measures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.android.vending.billing.BillingServiceStandIn;
import com.android.vending.billing.IInAppBillingService;
import com.solvevia.multi_measures.billing.BillingResult;
import com.solvevia.multi_measures.ruler.RulerActivity;
import com.solvevia.multi_measures.settings.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /**
     * The product id that the unlock dialog asks to buy; the paid test checks the buy intent's
     * "sku" extra against it, and the store answers are signed for it.
     */
    static final String FILTERS = "com.solvevia.measures2.unlock_decibel_frequency_filters";

    /** A store for tests alone: it can refuse billing, and it sells every item it is asked for. */
    static class TestStore implements IInAppBillingService {
        /**
         * Returned as isBillingSupported's answer: 0 lets setup go on, and the refused-setup test
         * sets 3 so that setup fails.
         */
        int supported = 0;
        /**
         * Counted by getPurchases, so a test can show that a refused setup never asks for owned
         * items.
         */
        int purchaseQueries = 0;

        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return supported;
        }

        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
            return answer;
        }

        /**
         * The buy intent carries the requested sku as an extra; Robolectric only records the
         * started activity, so the test reads the sku back from getNextStartedActivityForResult.
         */
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putParcelable("BUY_INTENT", new Intent("store.BUY").putExtra("sku", sku));
            return answer;
        }

        /**
         * Answers success with empty data and signature lists, so every query reports nothing
         * owned; this is why opening a tool with this store would clear the flags.
         */
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            purchaseQueries++;
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return answer;
        }
    }

    SharedPreferences prefs;
    /**
     * A fresh 1024-bit RSA pair for each test; its private half signs the answers in storeAnswer,
     * and paidStore publishes its public half as the app's key.
     */
    KeyPair storeKey;

    @Before
    public void setUp() throws Exception {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        storeKey = generator.generateKeyPair();
    }

    @After
    public void tearDown() {
        // Both statics are reset here: a new service object replaces whatever store the test
        // installed, and a null key makes the next test start unpaid.
        ReflectionHelpers.setStaticField(BillingServiceStandIn.class, "service", new BillingServiceStandIn());
        MainApplication.billingKey = null;
    }

    /** Paid, in a test alone: this store and the app's key for its signatures. */
    TestStore paidStore() {
        TestStore store = new TestStore();
        ReflectionHelpers.setStaticField(BillingServiceStandIn.class, "service", store);
        // The public key's standard encoding, in Base64, is what the app is given to check
        // signatures against.
        MainApplication.billingKey = Base64.getEncoder().encodeToString(storeKey.getPublic().getEncoded());
        return store;
    }

    /**
     * Builds the Intent a store returns after a purchase: the response code, JSON with productId
     * and purchaseState 0, and a Base64 SHA1withRSA signature over the JSON's UTF-8 bytes. Passing
     * a key other than storeKey gives a signature that the app's key does not match.
     */
    Intent storeAnswer(int response, String sku, KeyPair signer) throws Exception {
        String data = "{\"productId\":\"" + sku + "\",\"purchaseState\":0}";
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(signer.getPrivate());
        signature.update(data.getBytes("UTF-8"));
        return new Intent().putExtra("RESPONSE_CODE", response).putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", Base64.getEncoder().encodeToString(signature.sign()));
    }

    /**
     * Runs everything queued on the main looper, so posted callbacks, fragment transactions and
     * dialogs take effect before the assertions.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * EXTRA_PAGE opens the decibel page; setup takes the activity through create, start and
     * resume, and idle lets the preference fragment attach.
     */
    SettingsActivity decibelSettings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra(SettingsActivity.EXTRA_PAGE, "SETTINGS_DECIBEL_KEY");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        return settings;
    }

    static ListPreference weighting(SettingsActivity settings) {
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        return (ListPreference) page.findPreference("SETTINGS_DECIBEL_FREQUENCY_FILTER_KEY2");
    }

    /** Picks a weighting as the list's dialog does, then presses Unlock in the dialog it opens. */
    static void pickAndUnlock(SettingsActivity settings, String value, boolean unlock) {
        // Mirrors the list dialog: the value is set only if the change listener accepts it, so a
        // refused pick leaves the old value. The listener must show
        // UnlockDecibelFiltersDialogFragment, or the lookup below finds nothing and the click
        // cannot happen.
        if (weighting(settings).callChangeListener(value)) {
            weighting(settings).setValue(value);
        }
        idle();
        // The unlock dialog lives in the activity's platform fragment manager, not the support
        // manager holding the settings page.
        android.app.DialogFragment dialog = (android.app.DialogFragment) settings.getFragmentManager()
                .findFragmentByTag("UnlockDecibelFiltersDialogFragment");
        ((AlertDialog) dialog.getDialog()).getButton(unlock ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    @Test
    public void openingAToolQueriesTheStoreAndSavesEveryFlagFalse() {
        // The flags start true in memory and in the prefs, so the test shows that the query
        // overwrites them rather than leaving defaults.
        MainApplication.isPremium = true;
        MainApplication.isDecibelFiltersUnlocked = true;
        prefs.edit().putBoolean("SETTINGS_IS_PREMIUM", true).putBoolean("SETTINGS_IS_DECIBEL_FILTERS_UNLOCKED", true).commit();

        Robolectric.buildActivity(RulerActivity.class).setup();
        idle();
        assertFalse(MainApplication.isPremium);
        assertFalse(MainApplication.isDecibelFiltersUnlocked);
        assertFalse(MainApplication.isAltimeterUnlocked);
        // The default true in each getBoolean makes a key that was never written fail the check,
        // so this proves false was saved.
        assertFalse(prefs.getBoolean("SETTINGS_IS_PREMIUM", true));
        assertFalse(prefs.getBoolean("SETTINGS_IS_DECIBEL_FILTERS_UNLOCKED", true));
        assertFalse(prefs.getBoolean("SETTINGS_IS_BAROMETER_UNLOCKED", true));
    }

    @Test
    public void theStandInRefusesTheUnlockAndNoThanksChangesNothing() {
        SettingsActivity settings = decibelSettings();
        // Declining keeps the weighting at "3", the value the page starts with here.
        pickAndUnlock(settings, "1", false);
        assertEquals("3", weighting(settings).getValue());

        // With the default service in place, accepting launches no purchase and leaves the flag,
        // the list and the saved value as they were.
        pickAndUnlock(settings, "1", true);
        assertNull(shadowOf(settings).getNextStartedActivityForResult());
        assertFalse(MainApplication.isDecibelFiltersUnlocked);
        assertEquals("3", weighting(settings).getValue());
        assertEquals("3", prefs.getString("SETTINGS_DECIBEL_FREQUENCY_FILTER_KEY2", "3"));
    }

    @Test
    public void paidTheUnlockIsThankedSavedAndTheWeightingsOpen() throws Exception {
        paidStore();
        SettingsActivity settings = decibelSettings();
        pickAndUnlock(settings, "0", true);

        ShadowActivity.IntentForResult buy = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(FILTERS, buy.intent.getStringExtra("sku"));
        // Delivers the store's RESULT_OK with an answer signed by the app's key, as the store
        // would after a completed purchase.
        shadowOf(settings).receiveResult(buy.intent, Activity.RESULT_OK, storeAnswer(0, FILTERS, storeKey));
        idle();

        assertTrue(MainApplication.isDecibelFiltersUnlocked);
        assertTrue(prefs.getBoolean("SETTINGS_IS_DECIBEL_FILTERS_UNLOCKED", false));
        assertEquals(settings.getString(R.string.IDS_THANK_YOU_FOR_UNLOCKING_DEDIBEL_FILTERS),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Once unlocked, the listener accepts the locked weighting "0" and the saved value reads
        // "0".
        assertTrue(weighting(settings).callChangeListener("0"));
        assertEquals("0", prefs.getString("SETTINGS_DECIBEL_FREQUENCY_FILTER_KEY2", null));
    }

    @Test
    public void aRefusedSetupQueriesNothingAndLeavesTheFlags() {
        TestStore store = paidStore();
        // Any nonzero answer fails setup; here no purchase query follows, isPremium keeps its true
        // and nothing is written to the prefs.
        store.supported = 3;
        MainApplication.isPremium = true;
        Robolectric.buildActivity(RulerActivity.class).setup();
        idle();
        assertEquals(0, store.purchaseQueries);
        assertTrue(MainApplication.isPremium);
        assertFalse(prefs.contains("SETTINGS_IS_PREMIUM"));
    }

    @Test
    public void answersThatAreNoPurchaseAreNotTakenForOne() throws Exception {
        paidStore();
        Activity activity = Robolectric.buildActivity(RulerActivity.class).setup().get();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair otherKey = generator.generateKeyPair();

        // Each answer must be rejected even with RESULT_OK: a cancel code, a signature the app's
        // key does not match, and an answer with no purchase data at all.
        Intent[] answers = {
                storeAnswer(1, FILTERS, storeKey),         // the user cancelled in the store
                storeAnswer(0, FILTERS, otherKey),         // signed by someone else
                new Intent().putExtra("RESPONSE_CODE", 0), // no purchase data
        };
        for (Intent answer : answers) {
            // Each answer gets its own helper, set up and launched afresh with request code 10001.
            BillingHelper helper = new BillingHelper(activity, MainApplication.billingKey);
            helper.startSetup(result -> { });
            final BillingResult[] heard = {null};
            helper.launchPurchaseFlow(activity, FILTERS, 10001, (result, purchase) -> heard[0] = result, "");
            // A result for another request code is not claimed (false); the launched code is
            // claimed (true) even when the purchase fails, and the listener then hears a failure.
            assertFalse(helper.handleActivityResult(10002, Activity.RESULT_OK, answer));
            assertTrue(helper.handleActivityResult(10001, Activity.RESULT_OK, answer));
            assertTrue(heard[0].isFailure());
        }

        BillingHelper helper = new BillingHelper(activity, MainApplication.billingKey);
        helper.startSetup(result -> { });
        final BillingResult[] heard = {null};
        helper.launchPurchaseFlow(activity, FILTERS, 10001, (result, purchase) -> heard[0] = result, "");
        // RESULT_CANCELED counts as failure even though the answer itself is validly signed.
        helper.handleActivityResult(10001, Activity.RESULT_CANCELED, storeAnswer(0, FILTERS, storeKey));
        assertTrue(heard[0].isFailure());
    }
}
