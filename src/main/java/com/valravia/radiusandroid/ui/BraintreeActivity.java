/*
 * Card-payment screen that buys a subscription to the BillingPlan passed in the intent extras.
 * onCreate sets up Braintree asynchronously with the client token and keeps the client only if
 * setup succeeds. The buy button checks the form and turns the card into a token. Braintree then
 * calls onPaymentMethodNonce, which builds a BTSubscription and runs BuySubscriptionsTask. That
 * task creates the subscription on the server and reloads the current RadiusUser. The outcome goes
 * back to the caller as the boolean extra FIELD_RESULT, and the activity then finishes.
 */
package com.valravia.radiusandroid.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braintreepayments.api.Braintree;
import com.braintreepayments.api.models.CardBuilder;
import com.valravia.radiusandroid.R;
import com.valravia.radiusandroid.decorator.ProgressBarDecorator;
import com.valravia.radiusandroid.http.FactoryService;
import com.valravia.radiusandroid.models.BTSubscription;
import com.valravia.radiusandroid.models.BillingPlan;
import com.valravia.radiusandroid.models.RadiusUser;

import retrofit2.Response;

public class BraintreeActivity extends ActionBarActivity implements Braintree.PaymentMethodNonceListener,
      ProgressBarDecorator.ResourcePBDecorator {
   private static final String TAG = "BraintreeFragment";
   /**
    * This holds the client token from the CLIENT_TOKEN extra and is passed to Braintree.setup.
    */
   private String mAuthorization;
   private BillingPlan billingPlan;

   private ProgressBar braintreeProgressBar;
   private EditText nameBuy;
   private EditText creditCard;
   private EditText expirationMonth;
   private EditText expirationYear;
   private EditText cvvCode;
   private EditText promoCode;
   private Button buyBtn;

   /**
    * This is non-null from onPaymentMethodNonce until the task finishes or is cancelled, and
    * onBuySubscriptionBtnClicked refuses to start while it is set.
    */
   private BuySubscriptionsTask buySubscriptionsTask = null;

   public static final int CODE_RESULT = 100;
   /**
    * The extra is true only after onSubscriptionCreated; cancel and back both send false.
    */
   public static final String FIELD_RESULT = "transaccionFinished";
   public static final String CLIENT_TOKEN = "clientToken";
   public static final String BILLING_PLAN = "billingPlan";

   private Braintree braintree;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_braintree);

      Bundle mBundle = this.getIntent().getExtras();
      if (mBundle != null) {
         mAuthorization = mBundle.getString(CLIENT_TOKEN);
         billingPlan = (BillingPlan) mBundle.getSerializable(BILLING_PLAN);
         // Setup finishes asynchronously, so braintree stays null until it succeeds, and buy taps
         // do nothing before then or after a failed setup.
         Braintree.setup(BraintreeActivity.this, mAuthorization, new Braintree.BraintreeSetupFinishedListener() {
            @Override
            public void onBraintreeSetupFinished(boolean setupSuccessful, Braintree braintree, String errorMessage, Exception exception) {
               if (setupSuccessful) {
                  BraintreeActivity.this.braintree = braintree;
                  // Registering as a listener is what routes the result of tokenize to
                  // onPaymentMethodNonce.
                  braintree.addListener(BraintreeActivity.this);
               } else {
                  ProgressBarDecorator.showShortMessage(BraintreeActivity.this, "Could not set up the payment, please try again later");
               }
            }
         });
      }

      nameBuy = (EditText) findViewById(R.id.name_buy);
      creditCard = (EditText) findViewById(R.id.credit_card);
      expirationMonth = (EditText) findViewById(R.id.expiration_month);
      expirationYear = (EditText) findViewById(R.id.expiration_year);
      cvvCode = (EditText) findViewById(R.id.cvv_code);
      promoCode = (EditText) findViewById(R.id.promo_code);
      braintreeProgressBar = (ProgressBar) findViewById(R.id.braintree_progress_bar);

      buyBtn = (Button) findViewById(R.id.buyBtn);
      buyBtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            BraintreeActivity.this.onBuySubscriptionBtnClicked();
         }
      });

      findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            finishWithResult(false);
         }
      });

      ((TextView) findViewById(R.id.title_braintree)).setText(billingPlan.getName() + " Subscription");
      // The promo field is filled from the current user and cleared after a successful purchase.
      promoCode.setText(RadiusUser.getCurrentUser().getPromoCode());
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      // Inflate the menu; this adds items to the action bar if it is present.
      getMenuInflater().inflate(R.menu.menu_braintree, menu);
      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // Handle action bar item clicks here.
      int id = item.getItemId();

      //noinspection SimplifiableIfStatement
      if (id == R.id.action_settings) {
         return true;
      }

      return super.onOptionsItemSelected(item);
   }

   @Override
   public void onBackPressed() {
      // Back counts as cancelling the purchase.
      finishWithResult(false);
   }

   private void onBuySubscriptionBtnClicked() {

      // Make sure there's no other purchase attempt in progress, and that the payment setup has
      // succeeded.
      if (buySubscriptionsTask == null && isValidForm() && braintree != null) {
         // The spinner stays visible until BuySubscriptionsTask.onPostExecute hides it.
         ProgressBarDecorator.showProgress(braintreeProgressBar, true, BraintreeActivity.this);

         // The expiration date is sent as a two-digit month, a slash, then the year as typed.
         CardBuilder cardBuilder = new CardBuilder().cardNumber(creditCard.getText().toString())
               .cvv(cvvCode.getText().toString()).expirationDate(getExpirationDate());

         Log.d(TAG, "onBuySubscriptionBtnClicked");

         // Tokenizing is asynchronous; the nonce comes back in onPaymentMethodNonce.
         braintree.tokenize(cardBuilder);

      }
   }

   private void onSubscriptionCreated() {
      Log.d(TAG, "onSubscriptionCreated");
      // The promo code is cleared so it is not filled in again on the next purchase.
      RadiusUser.getCurrentUser().setPromoCode(null);
      finishWithResult(true);
   }

   private void finishWithResult(boolean result) {
      Bundle b = new Bundle();
      b.putBoolean(FIELD_RESULT, result);
      // Reusing the launching intent returns its original extras as well, with FIELD_RESULT added.
      Intent i = this.getIntent();
      i.putExtras(b);
      // RESULT_OK is sent for both success and cancel, so callers must read FIELD_RESULT to tell
      // them apart.
      BraintreeActivity.this.setResult(RESULT_OK, i);
      BraintreeActivity.this.finish();
   }

   /**
    * Fields are checked in order, and only the first failing one gets an error. Rules: the name is
    * exactly two space-separated words, the card has 15 or more characters, the month is 1 to
    * 12, the year is not empty, and the CVV has 3 or more characters.
    */
   private boolean isValidForm() {
      boolean result = false;
      if (!TextUtils.isEmpty(nameBuy.getText().toString()) && isValidNameBuy()) {
         if (!TextUtils.isEmpty(creditCard.getText().toString()) && isValidCreditCard()) {
            String month = expirationMonth.getText().toString();
            // For example, "7" passes while "0" and "13" set the month error.
            if (!TextUtils.isEmpty(month) && (Integer.valueOf(month) <= 12) && (Integer.valueOf(month) >= 1)) {
               if (TextUtils.isEmpty(expirationYear.getText().toString())) {
                  expirationYear.setError("The expiration year field is empty.");
               }
               else {
                  String cvvCode = this.cvvCode.getText().toString();
                  // This checks length only, so any three or more characters pass.
                  if (!TextUtils.isEmpty(cvvCode) && cvvCode.length() >= 3) {
                     result = true;
                  }

                  else {
                     this.cvvCode.setError("The CVV field is empty or is invalid.");
                  }
               }
            }

            else {
               expirationMonth.setError("The expiration month field is empty or is invalid.");
            }
         }

         else {
            creditCard.setError("The credit card field is empty or is invalid.");
         }
      }

      else {
         nameBuy.setError("The name field is empty or is invalid.");
      }

      return result;
   }

   private boolean isValidNameBuy() {
      // Splitting on one space: "Ana Diaz" gives 2 parts and passes, "Ana Maria Diaz" gives 3, and
      // "Ana  Diaz" gives 3 because the double space leaves an empty part.
      String[] splitName = nameBuy.getText().toString().split(" ");
      return splitName.length == 2;
   }

   private boolean isValidCreditCard() {
      // Only length is checked, with no digit or checksum test.
      return creditCard.getText().toString().length() >= 15;
   }

   private String[] separatedNames() {
      // This is the same split as isValidNameBuy, so a form that passed validation always yields
      // indexes 0 and 1.
      return nameBuy.getText().toString().split(" ");
   }

   private String getExpirationDate() {
      StringBuilder builder = new StringBuilder("");
      builder.append(getCorrectExpirationMonth()).append("/").append(expirationYear.getText().toString());
      return builder.toString();
   }

   private String getCorrectExpirationMonth() {
      Integer month = Integer.valueOf(expirationMonth.getText().toString());
      // For example, month 7 becomes "07" and month 11 stays "11".
      return month < 10 ? "0" + month : month.toString();
   }

   @Override
   public void onPaymentMethodNonce(String paymentMethodNonce) {
      Log.d("MainActivity", "onPaymentMethodNonce()");
      // This relies on the form having been validated before tokenize, which guarantees two name
      // parts.
      String[] splitedName = separatedNames();
      BTSubscription btSubscription = new BTSubscription(paymentMethodNonce);
      // The promo text is sent as the discount id even when empty.
      btSubscription.setDiscountId(promoCode.getText().toString());
      btSubscription.setFirstName(splitedName[0]);
      btSubscription.setLastName(splitedName[1]);
      Log.d(TAG, billingPlan.getId());
      btSubscription.setPlanId(billingPlan.getId());
      buySubscriptionsTask = new BuySubscriptionsTask(btSubscription);
      buySubscriptionsTask.execute((Void) null);
   }

   public class BuySubscriptionsTask extends AsyncTask<Void, Void, Boolean> {
      private BTSubscription btSubscription;

      private String error = "Error creating subscription";

      public BuySubscriptionsTask(BTSubscription btSubscription) {
         this.btSubscription = btSubscription;
      }

      @Override
      protected Boolean doInBackground(Void... params) {


         try {
            // The current user's id is attached here, on the background thread, just before the
            // request.
            RadiusUser user = RadiusUser.getCurrentUser();
            btSubscription.setUserId(user.getId());
            Log.d(TAG, String.valueOf(btSubscription.getUserId()));
            Response responseBraintree = FactoryService.getBraintreeService().createSubscription(btSubscription)
                  .execute();
            boolean success = responseBraintree.isSuccessful();
            if (success) {
               // After a successful subscription the user is fetched again so the cached copy
               // shows the new plan; if that fetch fails, the old user stays but success is still
               // reported.
               Response<RadiusUser> responseUser = FactoryService.getRadiusService().getUser(user.getId()).execute();
               if (responseUser.isSuccessful()) {
                  user = responseUser.body();
                  RadiusUser.setCurrentUser(user);
               }
            } else {
               // On failure, the message shown to the user becomes the status field read from the
               // error body.
               error = String.valueOf(FactoryService.getObjectError(responseBraintree.errorBody()).get("status"));
            }

            Log.d(TAG, "Status: " + responseBraintree.code());
            // The result reflects only the subscription call, not the user reload.
            return success;
         } catch (Exception e) {
         }

         // Any exception ends here as failure, keeping whatever error message was set before it.
         return false;
      }

      @Override
      protected void onPostExecute(final Boolean success) {
         // Clearing the field allows another purchase attempt.
         buySubscriptionsTask = null;
         ProgressBarDecorator.showProgress(braintreeProgressBar, false, BraintreeActivity.this);
         if (success) {
            Log.d(TAG, "successfully created subscrition");
            BraintreeActivity.this.onSubscriptionCreated();
         } else {
            if (error != null) {
               Log.d(TAG, error);
            }

            // On failure the screen stays open so the user can correct the card and try again.
            ProgressBarDecorator.showShortMessage(BraintreeActivity.this, error);
         }
      }

      @Override
      protected void onCancelled() {
         // This clears the field so a new purchase can start.
         buySubscriptionsTask = null;
      }
   }

   @Override
   public int getShortAnimTime() {
      // The system's short animation duration is passed to ProgressBarDecorator through the
      // ResourcePBDecorator interface.
      return getResources().getInteger(android.R.integer.config_shortAnimTime);
   }
}
