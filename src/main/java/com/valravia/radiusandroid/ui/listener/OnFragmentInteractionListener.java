/*
 * Declares what a fragment's host must supply: the location-service methods inherited from
 * OnLocationServiceListener, plus starting a PayPal or Braintree payment for a BillingPlan,
 * building a ProgressDialog and reacting to an invalid subscription.
 */
package com.valravia.radiusandroid.ui.listener;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

import com.braintreepayments.api.Braintree;
import com.valravia.radiusandroid.models.BillingPlan;

public interface OnFragmentInteractionListener extends OnLocationServiceListener {
    void startPaypalActivity(Braintree.PaymentMethodNonceListener paymentMethodNonceListener, String token, BillingPlan plan);
    void startBrainTreeActivity(Fragment fragment, String authKey, BillingPlan billingPlan);
    ProgressDialog createProgressDialog(String title, String message);
    void onInvalidSubscription();
}
