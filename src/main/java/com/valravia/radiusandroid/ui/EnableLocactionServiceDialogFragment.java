/*
 * Builds a two-button alert whose "Yes" button calls the listener passed to newInstance, while
 * "No" only closes the dialog. The listener is kept in a plain field rather than in the arguments
 * bundle, so newInstance is the only place it is set.
 */
package com.valravia.radiusandroid.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Asks to turn location on; "Yes" hands over to the listener, which opens the settings.
 */
public class EnableLocactionServiceDialogFragment extends DialogFragment {

    private OnFragmentInteractionListener mListener;

    public static EnableLocactionServiceDialogFragment newInstance(OnFragmentInteractionListener listener) {
        EnableLocactionServiceDialogFragment fragment = new EnableLocactionServiceDialogFragment();
        // Stored directly on the instance, not in arguments, so the callback is not available to
        // an instance created any other way.
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage("Location services are off. Turn them on to start a showing?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mListener.onEnableLocationServices();
                    }
                })
                .setNegativeButton("No", null)
                .create();
    }

    public interface OnFragmentInteractionListener {
        void onEnableLocationServices();
    }
}
