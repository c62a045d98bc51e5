/*
 * Adds buttons to a dialog builder that the caller owns and then creates and shows; only the
 * not-active case calls back, through the listener given at construction.
 */
package com.valravia.radiusandroid.decorator;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.valravia.radiusandroid.R;
import com.valravia.radiusandroid.ui.listener.OnFragmentInteractionListener;

/**
 * Adds the buttons of the subscription messages.
 */
public class SubscriptionDecorator {

    private OnFragmentInteractionListener listener;

    public SubscriptionDecorator(OnFragmentInteractionListener listener) {
        this.listener = listener;
    }

    public void addButtonsToSubscriptionPendingMessage(AlertDialog.Builder builder) {
        // A null click listener makes OK simply close the dialog.
        builder.setPositiveButton(android.R.string.ok, null);
    }

    public void addButtonsToSubscriptionNotActive(AlertDialog.Builder builder) {
        builder.setPositiveButton(R.string.subscribe, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Subscribe hands control to the listener, which must not be null when the button
                // is tapped.
                listener.onInvalidSubscription();
            }
        });
        builder.setNegativeButton(R.string.cancel_btn, null);
    }
}
