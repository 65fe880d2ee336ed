package com.solvevia.multi_measures.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.solvevia.multi_measures.R;

/**
 * Offers the unlock of the A, B and C frequency weightings of the sound level meter.
 */
public class UnlockDecibelFiltersDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.IDS_DECIBEL_UNLOCK_FILTERS_DIALOG_MESSAGE)
                .setPositiveButton(R.string.IDS_OK_UNLOCK, null)
                .setNegativeButton(R.string.IDS_NO_THANKS, null)
                .create();
    }
}
