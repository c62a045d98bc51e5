/*
 * Loads the billing plans into a spinner and leads the chosen payment path to one subscription
 * request. In welcome mode, subscribe goes straight to card entry; otherwise a listener dialog
 * offers a saved card, a promo code or PayPal. Card entry and PayPal first fetch a Braintree
 * client token, open a payment activity through the listener, and get their nonce back in
 * onPaymentMethodNonce. Saved cards use a stored token and promo codes use a discount id. Every
 * path ends in subscribe(), and every request runs through execute(), which allows one
 * SubscriptionTask at a time and shows a progress dialog that onPostExecute dismisses.
 */
package com.valravia.radiusandroid.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.braintreepayments.api.Braintree;
import com.valravia.radiusandroid.CurrentUserService;
import com.valravia.radiusandroid.R;
import com.valravia.radiusandroid.adapter.BillingPlanAdapter;
import com.valravia.radiusandroid.adapter.CreditCardsAdapter;
import com.valravia.radiusandroid.adapter.GeneralSpinnerAdapter;
import com.valravia.radiusandroid.adapter.PaymentMethodAdapter;
import com.valravia.radiusandroid.decorator.ProgressBarDecorator;
import com.valravia.radiusandroid.http.FactoryService;
import com.valravia.radiusandroid.models.BTClientToken;
import com.valravia.radiusandroid.models.BTSubscription;
import com.valravia.radiusandroid.models.BillingPlan;
import com.valravia.radiusandroid.models.CreditCard;
import com.valravia.radiusandroid.models.RadiusUser;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Picks a billing plan and pays it with a new card, a saved card, a promo code or PayPal.
 */
public class SubscriptionFragment extends Fragment
        implements PromoCodeDialogFragment.OnFragmentInteractionListener, Braintree.PaymentMethodNonceListener {

    static final String TAG = "SubscriptionFragment";
    /**
     * Argument key for the welcome flag.
     */
    private static final String DISPLAY_WELCOME_TEXT = "display_welcome_text";
    /** The server's answer to an unknown promo code. */
    private static final int INVALID_PROMO_CODE = 422;

    /**
     * In welcome mode, subscribe skips the payment-method choice and Cancel goes to the default
     * fragment rather than the subscriptions list.
     */
    private boolean displayWelcomeText;
    private Spinner spinner;
    private OnFragmentInteractionListener mListener;
    private ProgressDialog progressDialog;
    /** Single slot for the running request: a second one is dropped while it is set. */
    private SubscriptionTask subscriptionTask;

    public static SubscriptionFragment newInstance(boolean displayWelcomeText) {
        SubscriptionFragment fragment = new SubscriptionFragment();
        Bundle args = new Bundle();
        args.putBoolean(DISPLAY_WELCOME_TEXT, displayWelcomeText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the flag stays false.
        if (getArguments() != null) {
            displayWelcomeText = getArguments().getBoolean(DISPLAY_WELCOME_TEXT, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscription, container, false);
        spinner = (Spinner) view.findViewById(R.id.billing_plans_spinner);
        view.findViewById(R.id.welcome_text).setVisibility(displayWelcomeText ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.subscribe_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubscribeClicked();
            }
        });
        view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (displayWelcomeText) mListener.redirectDefaultFragment();
                else mListener.redirectListSubscriptions();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loaded once per view, not in onStart: a PayPal nonce arrives right after onStart.
        execute(new SubscriptionTask("PLANS"));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private BillingPlan getPlan() {
        // Null until the PLANS task has filled the spinner, or while it holds no items.
        return (BillingPlan) spinner.getSelectedItem();
    }

    private void onSubscribeClicked() {
        // Subscribing does nothing until a plan is selected.
        if (getPlan() == null) return;
        if (displayWelcomeText) {
            execute(new SubscriptionTask("CARD_TOKEN"));
            return;
        }
        mListener.displayPaymentMethods(R.string.choose_payment_method,
                new GeneralSpinnerAdapter(getActivity(), new PaymentMethodAdapter(getActivity())),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The clicked row index is used as an index into PaymentMethod.values():
                        // row 0 is the first constant, row 2 the third.
                        switch (PaymentMethodAdapter.PaymentMethod.values()[which]) {
                            case CREDIT_CARD:
                                execute(new SubscriptionTask("CARDS"));
                                break;
                            case PROMO_CODE:
                                mListener.displayPromoCode(SubscriptionFragment.this, false, null);
                                break;
                            case PAYPAL:
                                execute(new SubscriptionTask("PAYPAL_TOKEN"));
                                break;
                        }
                    }
                });
    }

    /**
     * The saved cards, read-only, then the row that adds a new card.
     */
    private void onSuccessListCards(List<CreditCard> savedCards) {
        // Copied so the task's list is left unchanged, with the add-new row last: for two saved
        // cards, rows 0 and 1 are saved cards and row 2 is the new-card row.
        final List<CreditCard> cards = new ArrayList<>(savedCards);
        cards.add(CreditCard.CREDIT_CARD_DEFAULT);
        mListener.displayPaymentMethods(R.string.credit_card_name,
                new GeneralSpinnerAdapter(getActivity(), new CreditCardsAdapter(getActivity(), null, cards)),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CreditCard card = cards.get(which);
                        // The new-card row fetches a client token to open card entry; a saved card
                        // subscribes directly with its stored token and no nonce.
                        if (card.equals(CreditCard.CREDIT_CARD_DEFAULT)) {
                            execute(new SubscriptionTask("CARD_TOKEN"));
                        } else {
                            BTSubscription subscription = new BTSubscription(null);
                            subscription.setPaymentMethodToken(card.getToken());
                            subscribe(subscription, false);
                        }
                    }
                });
    }

    @Override
    public void payWithValidPromoCode(String promoCode) {
        BTSubscription subscription = new BTSubscription(null);
        // The code is sent as the discount id, and withPromoCode is true so that a 422 reply
        // reopens the promo dialog instead of showing a toast.
        subscription.setDiscountId(promoCode);
        subscribe(subscription, true);
    }

    @Override
    public void hideKeyBoard(View view) {
        mListener.hideKeyBoard(view);
    }

    @Override
    public void onPaymentMethodNonce(String paymentMethodNonce) {
        Log.d(TAG, "onPaymentMethodNonce()");
        // Receives the nonce produced by the card-entry or PayPal activity and subscribes with it.
        subscribe(new BTSubscription(paymentMethodNonce), false);
    }

    private void subscribe(BTSubscription subscription, boolean withPromoCode) {
        RadiusUser user = RadiusUser.getCurrentUser();
        subscription.setUserId(user.getId());
        // The plan is read from the spinner now, so the plan selected when payment completes is
        // the one charged.
        subscription.setPlanId(getPlan().getId());
        subscription.setFirstName(user.getName());
        subscription.setLastName(user.getLastName());
        execute(new SubscriptionTask(subscription, withPromoCode));
    }

    private void execute(SubscriptionTask task) {
        // A request started while another runs is dropped without notice and without a dialog.
        if (subscriptionTask == null) {
            subscriptionTask = task;
            // Kept in the field so onPostExecute can dismiss it.
            progressDialog = mListener.createProgressDialog(getString(R.string.wait), "Please wait...");
            progressDialog.show();
            subscriptionTask.execute((Void) null);
        }
    }

    /**
     * One task for every request of this screen, chosen by its action.
     */
    private class SubscriptionTask extends AsyncTask<Void, Void, Boolean> {
        private static final String TAG = "SubscriptionTask";

        private String action;
        private List<BillingPlan> plans;
        private List<CreditCard> cards;
        private BTClientToken clientToken;
        private BTSubscription subscription;
        private boolean withPromoCode;
        /**
         * HTTP status of the SUBSCRIBE reply, used to spot an invalid promo code.
         */
        private int code;
        private String error;

        SubscriptionTask(String action) {
            this.action = action;
        }

        SubscriptionTask(BTSubscription subscription, boolean withPromoCode) {
            this("SUBSCRIBE");
            this.subscription = subscription;
            this.withPromoCode = withPromoCode;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Response<?> response;
                // Any action not listed, such as CARD_TOKEN or PAYPAL_TOKEN, falls to default and
                // fetches a client token.
                switch (action) {
                    case "PLANS":
                        Response<List<BillingPlan>> respPlans = FactoryService.getBraintreeService().getBillingPlans().execute();
                        plans = respPlans.body();
                        response = respPlans;
                        break;
                    case "CARDS":
                        Response<List<CreditCard>> respCards = FactoryService.getRadiusService()
                                .listCreditCards(RadiusUser.getCurrentUser().getId()).execute();
                        cards = respCards.body();
                        response = respCards;
                        break;
                    case "SUBSCRIBE":
                        // SUBSCRIBE returns its own result and skips the shared check below.
                        return createSubscription();
                    default:
                        Response<BTClientToken> respToken = FactoryService.getBraintreeService().getClientToken().execute();
                        clientToken = respToken.body();
                        response = respToken;
                }
                // Success needs both a 2xx status and a non-null body.
                return response.isSuccessful() && response.body() != null;
            } catch (Exception e) {
                // On an exception, error stays unset, so a failed subscribe shows the generic
                // message.
                Log.d(TAG, "Error in " + action + ": " + e.getMessage());
                return false;
            }
        }

        private boolean createSubscription() throws Exception {
            Response<BTSubscription> response = FactoryService.getBraintreeService().createSubscription(subscription).execute();
            code = response.code();
            if (!response.isSuccessful()) {
                // The server's message for a refused subscription, taken from the "status" field
                // of the error body.
                error = FactoryService.getObjectError(response.errorBody()).getString("status");
            }
            return response.isSuccessful();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The slot is freed and the dialog dismissed before the detach check, so neither is
            // left behind when the fragment has gone.
            subscriptionTask = null;
            progressDialog.dismiss();
            // A detached fragment drops the result.
            if (mListener == null) return;

            switch (action) {
                case "PLANS":
                    if (success) {
                        spinner.setAdapter(new GeneralSpinnerAdapter(getActivity(), new BillingPlanAdapter(getActivity(), plans)));
                    } else {
                        Toast.makeText(getActivity(), "Error Loading Plans...", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case "CARDS":
                    if (success) onSuccessListCards(cards);
                    else Toast.makeText(getActivity(), "Error Loading Cards...", Toast.LENGTH_SHORT).show();
                    break;
                case "SUBSCRIBE":
                    if (success) {
                        // The current user now has the subscription: reload it.
                        getActivity().startService(new Intent(getActivity(), CurrentUserService.class));
                        mListener.onTransaction(subscription);
                    } else if (withPromoCode && code == INVALID_PROMO_CODE) {
                        mListener.displayPromoCode(SubscriptionFragment.this, true, error);
                    } else {
                        ProgressBarDecorator.showShortMessage(getActivity(), error != null ? error : "Error creating subscription");
                    }
                    break;
                default:
                    // A token reply whose token is null is treated as a failure as well;
                    // clientToken is non-null whenever success is true.
                    if (!success || clientToken.getToken() == null) {
                        Toast.makeText(getActivity(), "Error Loading Client Token...", Toast.LENGTH_SHORT).show();
                    } else if (action.equals("PAYPAL_TOKEN")) {
                        mListener.startPaypalActivity(SubscriptionFragment.this, clientToken.getToken(), getPlan());
                    } else {
                        mListener.startBrainTreeActivity(SubscriptionFragment.this, clientToken.getToken(), getPlan());
                    }
            }
        }
    }

    /**
     * The progress dialog and the two payment-activity launchers used above come from the parent
     * listener interface.
     */
    public interface OnFragmentInteractionListener extends com.valravia.radiusandroid.ui.listener.OnFragmentInteractionListener {
        void displayPaymentMethods(int idTitle, GeneralSpinnerAdapter adapter, DialogInterface.OnClickListener listener);
        void displayPromoCode(PromoCodeDialogFragment.OnFragmentInteractionListener listener, boolean invalidPromoCode, String error);
        void redirectDefaultFragment();
        void redirectListSubscriptions();
        void onTransaction(BTSubscription subscription);
        void hideKeyBoard(View view);
    }
}
