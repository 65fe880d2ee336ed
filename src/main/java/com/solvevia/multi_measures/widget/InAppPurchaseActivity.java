/*
 * Runs in-app billing for the activity and copies what the store reports into the static unlock
 * flags of MainApplication and into the default SharedPreferences. onCreate calls initBilling,
 * which builds a BillingHelper. Once setup succeeds, it registers a PurchaseReceiver for
 * purchase-update broadcasts and starts an inventory query. queryInventoryListener reads ownership
 * and price details for four SKUs. purchaseListener handles the outcome of launchPurchase, whose
 * store screen reports back through onActivityResult. Both listeners and the setup callback return
 * early once onDestroy has disposed of the helper and set it to null.
 */
package com.solvevia.multi_measures.widget;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.solvevia.multi_measures.MainApplication;
import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.BillingHelper;
import com.solvevia.multi_measures.billing.BillingResult;
import com.solvevia.multi_measures.billing.Inventory;
import com.solvevia.multi_measures.billing.Purchase;
import com.solvevia.multi_measures.billing.PurchaseReceiver;
import com.solvevia.multi_measures.billing.SkuDetails;

public class InAppPurchaseActivity extends FragmentActivity implements PurchaseReceiver.PurchaseUpdateListener
{
	/**
	 * Each price field holds the store's price text, a space and the currency code, and stays null
	 * until an inventory query returns details for its SKU.
	 */
	public String premiumPrice;

	public String altimeterPrice;

	public String barometerPrice;

	public String filtersPrice;

	// A reference to PurchaseReceiver
	PurchaseReceiver purchaseReceiver = null;

	// The helper object
	protected BillingHelper billingHelper = null;
	
	// Listener that's called when we finish querying the items and subscriptions we own
	protected BillingHelper.QueryInventoryListener queryInventoryListener = new BillingHelper.QueryInventoryListener()
	{
	    // Each of the four SKUs is handled the same way: ownership is copied from the inventory
	    // into its MainApplication flag, and its price field is set only when the store sent
	    // details, so a missing entry keeps the earlier price.
	    @Override
	    public void onQueryInventoryFinished(BillingResult result, Inventory inventory)
	    {
	        Log.d("MultiMeasures", "Query inventory finished.");

	        // onDestroy nulls the helper, so a query that finishes after the activity is gone
	        // changes nothing.
	        if ( billingHelper == null )
	        {
	            return;
	        }

	        // On failure the flags, the prices and the saved preferences all keep their earlier
	        // values.
	        if (result.isFailure())
	        {
	           return;
	        }

	        Log.d("MultiMeasures", "Query inventory was successful.");
	        
	        // hasPurchase can also turn a flag back to false when the inventory lacks that SKU, so
	        // this replaces the earlier state rather than adding to it.
	        MainApplication.isPremium = inventory.hasPurchase("premium");
	        SkuDetails proUpgradeDetails =inventory.getSkuDetails("premium");

	        // Update the prices
	        if ( proUpgradeDetails != null )
	        {
	        	premiumPrice = proUpgradeDetails.getPrice()+" "+proUpgradeDetails.getCurrencyCode();
	        }
	        
	        MainApplication.isAltimeterUnlocked = inventory.hasPurchase("unlock_altimeter");
	        SkuDetails altimeterUpgradeDetails =inventory.getSkuDetails("unlock_altimeter");

	        // Update the prices
	        if ( altimeterUpgradeDetails != null )
	        {
	        	altimeterPrice = altimeterUpgradeDetails.getPrice()+" "+altimeterUpgradeDetails.getCurrencyCode();
	        }
	        
	        MainApplication.isBarometerUnlocked = inventory.hasPurchase("unlock_barometer");
	        SkuDetails barometerUpgradeDetails =inventory.getSkuDetails("unlock_barometer");

	        // Update the prices
	        if ( barometerUpgradeDetails != null )
	        {
	        	barometerPrice = barometerUpgradeDetails.getPrice()+" "+barometerUpgradeDetails.getCurrencyCode();
	        }
	        
	        MainApplication.isDecibelFiltersUnlocked = inventory.hasPurchase("com.solvevia.measures2.unlock_decibel_frequency_filters");
	        SkuDetails filtersDetails =inventory.getSkuDetails("com.solvevia.measures2.unlock_decibel_frequency_filters");

	        // Update the prices
	        if ( filtersDetails != null )
	        {
	        	filtersPrice = filtersDetails.getPrice()+" "+filtersDetails.getCurrencyCode();
	        }

	        // Saving once, after all four flags are set, writes them to preferences together.
	        savePurchaseState();

	        Log.d("MultiMeasures", "Initial inventory query finished; enabling main UI.");
	    }
	};
	
	// Callback for when a purchase is finished
	BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener()
	{
	    // Dispatches on the SKU string, and a SKU that matches none of the four branches is only
	    // logged. Each match sets its flag to true and saves at once, without waiting for another
	    // inventory query.
	    @Override
	    public void onPurchaseFinished(BillingResult result, Purchase purchase)
	    {
	        Log.d("MultiMeasures", "Purchase finished: " + result + ", purchase: " + purchase);
	        
	        if ( billingHelper == null ) return;
	        
	        // A failed result returns quietly, with no alert and no change of state.
	        if ( result.isFailure() )
	        {
	            return;
	        }
	        
	        if ( !isPurchaseValid(purchase) )
	        {
	            showError("Error purchasing. Authenticity verification failed.");
	            return;
	        }

	        Log.d("MultiMeasures", "Purchase successful.");
	        
	        if ( purchase.getSku().equals("premium") )
	        {
	        	// Bought the full version

	            Log.d("MultiMeasures", "Purchase is remove ads upgrade. Congratulating user.");
	            showAlert(getString(R.string.IDS_THANK_YOU_FOR_UPGRADING_TO_PREMIUM));
	            MainApplication.isPremium = true;

	            savePurchaseState();
	        }

	        else if (purchase.getSku().equals("com.solvevia.measures2.unlock_decibel_frequency_filters"))
	        {
	        	// Bought the unlock filter setting

	            Log.d("MultiMeasures", "Purchase is unlock filters. Congratulating user.");
	            showAlert(getString(R.string.IDS_THANK_YOU_FOR_UNLOCKING_DEDIBEL_FILTERS));
	            MainApplication.isDecibelFiltersUnlocked = true;

	            savePurchaseState();
	        }

			else if (purchase.getSku().equals("unlock_altimeter"))
			{
				// Bought the altimeter

				Log.d("MultiMeasures", "Purchase is unlock altimeter. Congratulating user.");
				showAlert(getString(R.string.IDS_THANK_YOU_FOR_UNLOCKING_ALTIMETER));
				MainApplication.isAltimeterUnlocked = true;

				savePurchaseState();
			}

			else if (purchase.getSku().equals("unlock_barometer"))
			{
				// Bought the barometer

				Log.d("MultiMeasures", "Purchase is unlock barometer. Congratulating user.");
				showAlert(getString(R.string.IDS_THANK_YOU_FOR_UNLOCKING_BAROMETER));
				MainApplication.isBarometerUnlocked = true;

				savePurchaseState();
			}
	    }
	};

	/**
	 * Must run before launchPurchase or onPurchasesUpdated, since both call billingHelper
	 * directly; onCreate is the caller shown here.
	 */
	private void initBilling()
	{
        // Create the in-app billing helper object

        Log.d("MultiMeasures", "Creating IAB helper.");
        billingHelper = new BillingHelper(this, MainApplication.billingKey);
        
        // Debug logging off
        billingHelper.enableDebugLogging(false);

        // Start setup with a listener for its result
        Log.d("MultiMeasures", "Starting setup.");
        billingHelper.startSetup(new BillingHelper.SetupFinishedListener()
        {
            @Override
            public void onSetupFinished(BillingResult result)
            {
                Log.d("MultiMeasures", "Setup finished.");

                // If setup fails, no receiver is registered and no query runs, so purchaseReceiver
                // stays null and onDestroy skips unregistering it.
                if ( !result.isSuccess()   )
                {
                    return;
                }
                
                // Setup finishes asynchronously, so the activity may have been destroyed and the
                // helper nulled in the meantime.
                if ( billingHelper == null ) return;
                
                // Setup the purchase receiver

                purchaseReceiver = new PurchaseReceiver(InAppPurchaseActivity.this);
                // The receiver is built with this activity as its PurchaseUpdateListener and
                // filters on the billing purchases-updated broadcast action.
                IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(purchaseReceiver, filter);
                
                // Query the purchases we have (if any)

                Log.d("MultiMeasures", "Setup successful. Querying inventory.");
                billingHelper.queryInventoryAsync(queryInventoryListener);
            }
        });
	}

    /**
     * Asks the store to sell the item; the answer reaches purchaseListener.
     */
    public void launchPurchase(String sku)
    {
        // The store screen's result comes back through onActivityResult with request code 10001.
        // billingHelper must already exist, so this works only after onCreate has run.
        billingHelper.launchPurchaseFlow(this, sku, 10001, purchaseListener, "");
    }

    /**
     * Logs the message at error level and shows it in the same dialog as showAlert, prefixed with
     * "Error: ".
     */
    public void showError(String message)
    {
    	Log.e("MultiMeasures", "**** Multi Measures Error: " + message);
    	showAlert("Error: " + message);
    }
    
    public boolean isPurchaseValid(Purchase purchase)
    {
    	return true;
    }

    /**
     * Builds a plain dialog with one neutral OK button, whose null listener just dismisses it.
     */
    public void showAlert(String message)
    {
    	AlertDialog.Builder bld = new AlertDialog.Builder(this);
    	bld.setMessage(message);
    	bld.setNeutralButton("OK", null);
    	Log.d("MultiMeasures", "Showing alert dialog: " + message);
    	bld.create().show();
    }
    
    /**
     * All four flags are written through one editor and committed synchronously, so the stored
     * values match the static flags when this returns.
     */
    public void savePurchaseState()
    {
       SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(InAppPurchaseActivity.this);
       SharedPreferences.Editor ed = prefs.edit();
       ed.putBoolean("SETTINGS_IS_PREMIUM", MainApplication.isPremium);
       ed.putBoolean("SETTINGS_IS_DECIBEL_FILTERS_UNLOCKED", MainApplication.isDecibelFiltersUnlocked);
       ed.putBoolean("SETTINGS_IS_ALTIMETER_UNLOCKED", MainApplication.isAltimeterUnlocked);
       ed.putBoolean("SETTINGS_IS_BAROMETER_UNLOCKED", MainApplication.isBarometerUnlocked);
       ed.commit();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	Log.d("MultiMeasures", "onActivityResult("+requestCode+","+resultCode+","+data );

    	// With no helper, the result is dropped and super.onActivityResult is not called either.
    	if ( billingHelper == null )
    	{
    		return;
    	}

        // Pass on the activity result to the helper for handling
        if ( !billingHelper.handleActivityResult(requestCode, resultCode, data) )
        {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        }

        else
        {
            Log.d("MultiMeasures", "onActivityResult handled by IABUtil.");
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Setup our in-app billing

        initBilling();
    }
    
    /**
     * The receiver is unregistered before the helper is disposed of. Nulling the helper afterwards
     * is what the null checks in the callbacks rely on to ignore late results.
     */
    @Override
    protected void onDestroy()
    {
    	if ( purchaseReceiver != null )
    	{
    		unregisterReceiver(purchaseReceiver);
    	}

        Log.d("MultiMeasures", "Destroying inapp helper.");

        if ( billingHelper != null)
        {
            billingHelper.dispose();
            billingHelper = null;
        }
        
        super.onDestroy();
    }

	/**
	 * Re-runs the same inventory query, so the flags, prices and saved preferences refresh through
	 * queryInventoryListener.
	 */
	@Override
	public void onPurchasesUpdated()
	{
		 Log.d("MultiMeasures", "Received broadcast notification. Querying inventory.");
		 billingHelper.queryInventoryAsync(queryInventoryListener);
	}
}
