/*
 * Adds a new credit card for the current user through the shared payment form. A Save press
 * validates the form, shows progress and tokenizes the card. The resulting nonce arrives in
 * onPaymentMethodNonce, which starts SettingsTask to post a CreditCard to the API off the main
 * thread. When the task ends it hides the progress bar, then finishes with a positive result or
 * shows an error message.
 */
package com.valravia.radiusandroid.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.valravia.radiusandroid.R;
import com.valravia.radiusandroid.decorator.ProgressBarDecorator;
import com.valravia.radiusandroid.http.FactoryService;
import com.valravia.radiusandroid.models.CreditCard;
import com.valravia.radiusandroid.models.RadiusUser;

import retrofit2.Response;

/**
 * This class adds a new credit card for the current user
 */

public class PaymentMethodActivity extends GeneralPaymentMethodActivity{

    private static final String TAG = "PaymentMethodActivity";

    /**
     * Non-null while a card is being saved. onBuyBtnClicked checks it, and the task clears it when
     * done or cancelled.
     */
    private SettingsTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_method);
        // setContentView comes first, so the no-argument setup below runs on this screen's layout.
        onCreate();
    }

    @Override
    protected void onCreate(){
        super.onCreate();

        cvvCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The keyboard's save action or Enter (IME_NULL) triggers the same path as the
                // button, and returning true consumes the event.
                if (id == R.id.save || id == EditorInfo.IME_NULL) {
                    buyBtn.callOnClick();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onPaymentMethodNonce(String paymentMethodNonce) {
        Log.d(TAG, "onPaymentMethodNonce()");

        // The nonce comes from tokenizeCreditCard; the network call then runs on a background
        // thread.
        task = new SettingsTask(paymentMethodNonce);
        task.execute((Void) null);
    }

    @Override
    protected void getExtraParameters(Bundle mBundle) {
        // do nothing
    }

    @Override
    protected String getTitleBuyBtn() {
        // The shared form's button is labelled with the action_save string on this screen.
        return getString(R.string.action_save);
    }

    @Override
    protected void onBuyBtnClicked() {
        // A non-null task blocks a second submission while a card is being saved, and nothing is
        // sent before the payment setup has succeeded. The progress bar stays up until the task
        // ends.
        if(task == null && isValidForm() && braintree != null){
            ProgressBarDecorator.showProgress(pmProgressBar, true, this);
            tokenizeCreditCard();
        }
    }

    private void onNewCardAdded(CreditCard creditCard){
        // The created card is not passed on; success alone finishes this screen with a positive
        // result.
        finishWithResult(true);
    }

    class SettingsTask extends AsyncTask<Void, Void, Boolean> {

        private String paymentMethodNonce;
        private CreditCard creditCard;

        public SettingsTask(String paymentMethodNonce) {
            this.paymentMethodNonce = paymentMethodNonce;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Log.d(TAG, "trying to add a new CC..");
                CreditCard creditCard = CreditCard.CreateFactory(paymentMethodNonce);
                Response<CreditCard> respCredtCard = FactoryService.getRadiusService().createCreditCard(RadiusUser.getCurrentUser().getId(), creditCard).execute();
                // Only a successful response finishes with a positive result; any other is reported
                // as an error.
                this.creditCard = respCredtCard.isSuccessful() ? respCredtCard.body() : null;
                return respCredtCard.isSuccessful();
            } catch (Exception e){
                Log.d(TAG, "Err adding new CC");
                if (e.getMessage() != null)
                    Log.d(TAG, e.getMessage());
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared first so the button accepts a new submission, including after an error.
            task = null;
            ProgressBarDecorator.showProgress(pmProgressBar, false, PaymentMethodActivity.this);

            if (success) {
                Log.d(TAG, "successfully created subscrition");
                onNewCardAdded(creditCard);
            } else {
                Log.d(TAG, "Error creating subscription");
                ProgressBarDecorator.showShortMessage(PaymentMethodActivity.this, "Error creating subscription");
            }
        }

        @Override
        protected void onCancelled() {
            task = null;
        }
    }
}
