/*
 * Shows the current user's saved credit cards in a list, lets the user delete one through the
 * adapter's callback, and opens the payment form once a client token has been fetched. Each action
 * (loading on start, deleting, adding) runs as one SettingsTask, an AsyncTask that makes a
 * blocking HTTP call off the main thread and hands its result back to the fragment in
 * onPostExecute. The settingsTask field is shared state: only one task runs at a time, and a
 * request made while one is running is dropped, not queued. The host activity must implement
 * OnFragmentInteractionListener, or attaching fails.
 */
package com.valravia.radiusandroid.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.valravia.radiusandroid.R;
import com.valravia.radiusandroid.adapter.CreditCardsAdapter;
import com.valravia.radiusandroid.adapter.GeneralAdapter;
import com.valravia.radiusandroid.http.FactoryService;
import com.valravia.radiusandroid.models.BTClientToken;
import com.valravia.radiusandroid.models.CreditCard;
import com.valravia.radiusandroid.models.RadiusUser;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class PaymentMethodsFragment extends Fragment implements CreditCardsAdapter.OnInteractionListener {
    private static final String TAG = "PaymentMethodsFragment";

    private RecyclerView list;
    private CreditCardsAdapter creditCardsAdapter;
    /**
     * Starts empty and is handed to the adapter in onActivityCreated; later loads replace the
     * contents through the adapter's clear and addAll, not through this field.
     */
    private List<CreditCard> creditCardsList = new ArrayList<>();
    private OnFragmentInteractionListener mListener;
    /**
     * Non-null while a task is running. Each entry point checks it, and only onPostExecute sets it
     * back to null, which is what allows the next task to start.
     */
    private SettingsTask settingsTask;

    public interface OnFragmentInteractionListener {
        void onBackClicked();
    }

    public PaymentMethodsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here, after onCreateView has assigned list. The adapter gets this fragment as its
        // listener, which is how deleteCreditCard gets called.
        creditCardsAdapter= new CreditCardsAdapter(getActivity(), this, creditCardsList);
        list.setAdapter(creditCardsAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_payment_methods, container, false);

        this.list = (RecyclerView) fragmentView.findViewById(android.R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));

        fragmentView.findViewById(R.id.add_payment_method_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPaymentMethod();
            }
        });

        fragmentView.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mListener is set in onAttach and cleared in onDetach, so this click relies on
                // the fragment still being attached.
                mListener.onBackClicked();
            }
        });

        return fragmentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException naming the context when the host does not implement
        // the interface.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the screen becomes visible again, so the list reloads after
        // returning from PaymentMethodActivity. The reload is skipped if another task is still
        // running.
        loadPaymentMethods();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void deleteCreditCard(CreditCard creditCard, GeneralAdapter.CallBack callBack) {
        Log.d(TAG, "deleteCreditCard()");
        // If a load or token task is running, the delete request is dropped and its callback is
        // never called.
        if (settingsTask == null) {
            settingsTask = new SettingsTask(creditCard, callBack);
            settingsTask.execute((Void) null);
        }
    }


    /**
     * Load all credit cards for this user
     */
    private void loadPaymentMethods() {
        Log.d(TAG, "loadPaymentMethods()");
        if (settingsTask == null) {
            // The cast picks the list constructor among the overloads, since a bare null would be
            // ambiguous. The task fills its own list.
            settingsTask = new SettingsTask((List<CreditCard>) null);
            settingsTask.execute((Void) null);
        }
    }

    /**
     * Callback method on success list cards
     * @param creditCardsList
     */
    private void onSuccessListCards(List<CreditCard> creditCardsList) {
        // The list is null when the HTTP response was not successful. getListCards still reports
        // success in that case, so the old rows stay and no error toast is shown.
        if (creditCardsList != null) {
            Log.d(TAG, "onSuccessListCards() " + creditCardsList.size());
            creditCardsAdapter.clear();
            creditCardsAdapter.addAll(creditCardsList);
            creditCardsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Add payment method (task)
     */
    private void addPaymentMethod() {
        Log.d(TAG, "addPaymentMethod()");
        if (settingsTask == null) {
            // With a null callback, executeCallBack does nothing for this task, so success only
            // opens the payment form.
            settingsTask = new SettingsTask((GeneralAdapter.CallBack) null);
            settingsTask.execute((Void) null);
        }
    }

    /**
     * Callback method on success getting client token
     * @param clientToken
     */
    private void onGetClientToken(BTClientToken clientToken) {
        Intent intent = new Intent(getActivity(), PaymentMethodActivity.class);
        // clientToken is non-null here because getToken fails the task when the token or its
        // string is null.
        intent.putExtra(PaymentMethodActivity.CLIENT_TOKEN, clientToken.getToken());
        startActivity(intent);
    }

    /**
     * Generic task to handle all user settings
     */
    private class SettingsTask extends AsyncTask<Void, Void, Boolean> {
        private static final String TAG = "SettingsTask";

        private String action;
        private List<CreditCard> creditCardList;
        private BTClientToken clientToken;
        private CreditCard creditCard;
        private GeneralAdapter.CallBack callBack;
        private RadiusUser user;

        private SettingsTask(String action) {
            // The current user is read when the task is created on the main thread, not when the
            // call runs.
            this.user = RadiusUser.getCurrentUser();
            this.action = action;
        }

        /**
         * Init a task to get list of cards
         */
        public SettingsTask(List<CreditCard> creditCardList) {
            this("LIST_CARDS");
            this.creditCardList = creditCardList;
        }

        /**
         * Init a task to get client token for next payment
         */
        public SettingsTask(GeneralAdapter.CallBack callBack) {
            this("TOKEN");
            this.callBack = callBack;
        }

        /**
         * Init a task to delete credit card
         */
        public SettingsTask(CreditCard creditCard, GeneralAdapter.CallBack callBack) {
            this("DELETE_CARD");
            this.creditCard = creditCard;
            this.callBack = callBack;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;
            // Only the three actions set by the constructors reach here, and an unmatched action
            // would return false.
            switch (action) {
                case "LIST_CARDS":
                    result = getListCards();
                    break;
                case "TOKEN":
                    result = getToken();
                    break;
                case "DELETE_CARD":
                    result = deleteCard();
                    break;
            }
            return result;
        }

        /**
         * Get list of cards
         * @return
         */
        private boolean getListCards() {
            boolean success = true;
            try {
                // Retrofit's execute() blocks, so it runs here on the background thread, and
                // exceptions such as network errors fail the task. A non-2xx status is not a
                // failure here: the list becomes null and success stays true.
                Response<List<CreditCard>> respCredtCardList = FactoryService.getRadiusService().listCreditCards(user.getId()).execute();
                creditCardList = respCredtCardList.isSuccessful() ? respCredtCardList.body() : null;
                Log.d(TAG, "loaded cards");

            } catch (Exception e) {
                Log.d(TAG, "Error loading cards");
                if (e.getMessage() != null)
                    Log.d(TAG, e.getMessage());
                success = false;
            }
            return success;
        }

        /**
         * Get a new client token from braintree
         * @return
         */
        private boolean getToken() {
            boolean success = true;
            try {
                Response<BTClientToken> respBraintree = FactoryService.getBraintreeService().getClientToken().execute();
                clientToken = respBraintree.isSuccessful() ? respBraintree.body() : null;
                // Unlike the card list, an unsuccessful response is turned into a failure by
                // throwing, so the catch block marks the task as failed.
                if (clientToken == null || clientToken.getToken() == null) {
                    throw new IllegalStateException("No client token");
                }
                Log.d(TAG, "loaded token");
            } catch (Exception e) {
                Log.d(TAG, "Error loading token");
                if (e.getMessage() != null)
                    Log.d(TAG, e.getMessage());
                success = false;
            }
            return success;
        }

        /**
         * Delete given credit card
         * @return
         */
        private boolean deleteCard() {
            boolean success;
            try {
                // The card is deleted by its token, not by the user id, and success depends only
                // on the HTTP status. The body is not read.
                Response<ResponseBody> responseCard = FactoryService.getRadiusService().deleteCreditCard(creditCard.getToken()).execute();
                success = responseCard.isSuccessful();

            } catch (Exception e) {
                Log.d(TAG, "Error deleting card");
                if (e.getMessage() != null)
                    Log.d(TAG, e.getMessage());
                success = false;
            }
            return success;
        }

        /**
         * Callbacks handling the on post execute according to the actions performed
         * @param success Response to the current HTTP call
         */
        @Override
        protected void onPostExecute(Boolean success) {
            // Cleared before the activity check, so a task that ends after the user has left does
            // not block later tasks.
            settingsTask = null;
            // Left before the reply came: there is no screen to update.
            if (getActivity() == null) return;

            switch (action) {
                case "LIST_CARDS":
                    if (success) {
                        onSuccessListCards(creditCardList);
                    } else {
                        Log.d(TAG, "Could not load credit cards...");
                        Toast.makeText(getContext(), "Error Loading Cards...", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case "TOKEN":
                    // On a token failure the callback is not called.
                    if (success) {
                        // The callback runs before the payment activity starts.
                        executeCallBack(success);
                        onGetClientToken(clientToken);
                    } else {
                        Toast.makeText(getContext(), "Error Loading Payment Form...", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case "DELETE_CARD":
                    if (success) {
                        // The adapter's callback only ever gets true. On failure it is not called,
                        // and the user sees the toast instead.
                        executeCallBack(success);
                    } else {
                        Log.d(TAG, "Could not delete the credit card..." + creditCard.getLast_four());
                        Toast.makeText(getContext(), "Error Removing Credit Card...", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }

        /**
         * Execute an action when the current call has been completed
         * @param success
         */
        private void executeCallBack(boolean success) {
            // The callback is null for the token task, so it is skipped there.
            if (callBack != null) {
                callBack.execute(success);
            }
        }
    }

}
