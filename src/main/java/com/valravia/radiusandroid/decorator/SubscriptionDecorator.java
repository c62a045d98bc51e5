package com.valravia.radiusandroid.decorator;

import android.app.AlertDialog;

import com.valravia.radiusandroid.ui.listener.OnFragmentInteractionListener;

// SKELETON: to be written (issue 6)
public class SubscriptionDecorator {

    public SubscriptionDecorator(OnFragmentInteractionListener listener) {
    }

    public void addButtonsToSubscriptionPendingMessage(AlertDialog.Builder builder) {
    }

    public void addButtonsToSubscriptionNotActive(AlertDialog.Builder builder) {
    }
}
