/*
 * Asks whether to unlock the sound meter's A, B and C weightings; OK passes the weightings'
 * product id to the hosting InAppPurchaseActivity's launchPurchase, and No thanks only dismisses.
 */
package com.solvevia.multi_measures.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.widget.InAppPurchaseActivity;

/**
 * Offers the unlock of the A, B and C frequency weightings of the sound level meter.
 */
public class UnlockDecibelFiltersDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getActivity() is cast when OK is tapped, so this dialog must be shown from an
        // InAppPurchaseActivity or the tap throws ClassCastException.
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.IDS_DECIBEL_UNLOCK_FILTERS_DIALOG_MESSAGE)
                .setPositiveButton(R.string.IDS_OK_UNLOCK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((InAppPurchaseActivity) getActivity()).launchPurchase(
                                "com.solvevia.measures2.unlock_decibel_frequency_filters");
                    }
                })
                .setNegativeButton(R.string.IDS_NO_THANKS, null)
                .create();
    }
}
