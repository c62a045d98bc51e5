package com.valravia.radiusandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.braintreepayments.api.Braintree;

/**
 * Sets Braintree up for a client token and keeps it, so that PayPal's result can be handed back to
 * the same Braintree, which posts the nonce to its listeners.
 */
public class BraintreeUtils {

    private static Braintree braintree;

    public interface BraintreeConfig {
        void onBraintreeSetupFinished(Braintree braintree);
    }

    public static void getBraintree(Context context, String clientToken, final BraintreeConfig config) {
        Braintree.setup(context, clientToken, new Braintree.BraintreeSetupFinishedListener() {
            @Override
            public void onBraintreeSetupFinished(boolean setupSuccessful, Braintree br, String errorMessage, Exception exception) {
                if (setupSuccessful) {
                    braintree = br;
                    config.onBraintreeSetupFinished(br);
                }
            }
        });
    }

    public static void finishPayPalActivity(Activity activity, int resultCode, Intent data) {
        if (braintree != null) {
            braintree.finishPayWithPayPal(activity, resultCode, data);
        }
    }
}
