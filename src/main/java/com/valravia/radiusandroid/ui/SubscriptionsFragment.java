/*
 * Shows the signed-in user's subscriptions in a scrolling list and lets the user delete one, add
 * one or go back. Loading and deleting share one background task held in subscriptionsTask, so
 * only one request runs at a time and a request made while another is running is dropped. The task
 * calls the payment service off the main thread. Its onPostExecute then refills the adapter,
 * updates the current user or shows an error toast. Adding and going back are handed to the
 * hosting activity through OnFragmentInteractionListener, which onAttach requires.
 */
package com.valravia.radiusandroid.ui;

import android.content.Context;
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
import com.valravia.radiusandroid.adapter.GeneralAdapter;
import com.valravia.radiusandroid.adapter.SubscriptionsAdapter;
import com.valravia.radiusandroid.http.FactoryService;
import com.valravia.radiusandroid.models.BTSubscription;
import com.valravia.radiusandroid.models.RadiusUser;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class SubscriptionsFragment extends Fragment implements SubscriptionsAdapter.OnInteractionListener {

    private static final String TAG = "SubscriptionsFragment";

    private RecyclerView list;
    private SubscriptionsAdapter subscriptionsAdapter;
    /**
     * Starts empty and is handed to the adapter in onActivityCreated; later loads change the list
     * through the adapter's clear and addAll rather than through this field.
     */
    private List<BTSubscription> subscriptionList = new ArrayList<>();
    /**
     * Non-null while a load or delete is running; onPostExecute sets it back to null, which is
     * what lets the next request start.
     */
    private SubscriptionsTask subscriptionsTask;
    private OnFragmentInteractionListener mListener;

    public SubscriptionsFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so list has already been found and given its layout manager
        // when the adapter is set.
        subscriptionsAdapter = new SubscriptionsAdapter(getActivity(), this, subscriptionList);
        list.setAdapter(subscriptionsAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_subscriptions, container, false);
        list = (RecyclerView) fragmentView.findViewById(android.R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        fragmentView.findViewById(R.id.add_subscription_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addSubscription();
            }
        });

        fragmentView.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mListener is set in onAttach, which runs before the view is created, so clicks
                // here reach the host activity.
                mListener.onBackClicked();
            }
        });

        return fragmentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // The host must implement the listener because the add and back buttons call straight
            // into it.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads each time the fragment starts, not only on first creation, so coming back to
        // this screen fetches the list again.
        loadSubscriptions();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void deleteSubscription(BTSubscription subscription, GeneralAdapter.CallBack callBack) {
        // If a load or another delete is still running, this request is ignored and callBack is
        // never invoked.
        if (subscriptionsTask == null) {
            subscriptionsTask = new SubscriptionsTask(subscription, callBack);
            subscriptionsTask.execute((Void) null);
        }
    }

    private void loadSubscriptions() {
        Log.d(TAG, "loadSubscriptions()");
        if (subscriptionsTask == null) {
            // The cast picks the list constructor over the delete one; the null list is filled in
            // by the background call.
            subscriptionsTask = new SubscriptionsTask((List<BTSubscription>) null);
            subscriptionsTask.execute((Void) null);
        }
    }

    private void onSuccessListSubscriptions(List<BTSubscription> subscriptions) {
        // Replaces the whole adapter content with the fetched list instead of merging, so entries
        // gone from the server disappear from the screen.
        Log.d(TAG, "onSuccessListSubscriptions() " + subscriptions.size());
        subscriptionsAdapter.clear();
        subscriptionsAdapter.addAll(subscriptions);
    }

    private void addSubscription() {
        mListener.addSubscription(false);
    }

    private class SubscriptionsTask extends AsyncTask<Void, Void, Boolean> {

        private static final String TAG = "SubscriptionsTask";
        private RadiusUser user;
        /**
         * Chooses both the work done in doInBackground and the handling in onPostExecute; only the
         * two values set by the public constructors are handled, and any other value just fails.
         */
        private String action;
        private List<BTSubscription> subscriptions;
        private BTSubscription subscription;
        private GeneralAdapter.CallBack callBack;

        private SubscriptionsTask(String action) {
            // The user is captured when the task is created, so that user's id is the one sent
            // even if the current user changes later.
            this.user = RadiusUser.getCurrentUser();
            this.action = action;
        }

        public SubscriptionsTask(List<BTSubscription> subscriptions) {
            this("GET_SUBSCRIPTIONS");
            this.subscriptions = subscriptions;
        }

        public SubscriptionsTask(BTSubscription subscription, GeneralAdapter.CallBack callBack) {
            this("DELETE_SUBSCRIPTION");
            this.subscription = subscription;
            this.callBack = callBack;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success;
            // Runs on a background thread; the service calls below block until the reply arrives,
            // which is why they must stay off the main thread.
            switch (action) {
                case "GET_SUBSCRIPTIONS": success = getSubscriptions(); break;
                case "DELETE_SUBSCRIPTION": success = deleteSubscription(); break;
                default: success = false;
            }
            return success;
        }

        private boolean getSubscriptions() {
            boolean success;
            try {
                Response<List<BTSubscription>> responseSubscriptions =
                        FactoryService.getBraintreeService()
                                .getSubscriptions(user.getId())
                                .execute();

                // A non-successful HTTP reply still counts as success here but leaves
                // subscriptions null, so onPostExecute treats it as a load error.
                subscriptions = responseSubscriptions.isSuccessful() ?
                        responseSubscriptions.body() : null;
                Log.d(TAG, "loaded subscriptions");
                success = true;
            } catch (Exception ex) {
                Log.d(TAG, "Error loading subscriptions");
                if (ex.getMessage() != null)
                    Log.d(TAG, ex.getMessage());
                success = false;
            }
            return success;
        }

        private boolean deleteSubscription() {
            boolean success;
            try {
                Response<ResponseBody> responseSubscription =
                        FactoryService.getBraintreeService()
                                .deleteSubscription(user.getId(), subscription.getId())
                                .execute();

                // Success is decided by the HTTP status alone; the response body is not read.
                success = responseSubscription.isSuccessful();
            } catch (Exception ex) {
                Log.d(TAG, "Error deleting subscription");
                if (ex.getMessage() != null)
                    Log.d(TAG, ex.getMessage());
                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared first so that every branch below, errors included, frees the fragment to
            // start another request.
            subscriptionsTask = null;
            switch (action) {

                case "GET_SUBSCRIPTIONS": {
                    // Both checks are needed: an exception gives success false, while an error
                    // status gives success true with a null list.
                    if (success && subscriptions != null) {
                        onSuccessListSubscriptions(subscriptions);
                    } else {
                        Log.d(TAG, "Could not load subscriptions...");
                        // A screen left meanwhile has no context to show it in.
                        if (getActivity() != null) Toast.makeText(SubscriptionsFragment.this.getActivity(),
                                "Error Loading Subscriptions...", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case "DELETE_SUBSCRIPTION": {
                    if (success) {
                        // The displayed list is not reloaded here; only the cached current user
                        // and the callback learn of the deletion.
                        RadiusUser.getCurrentUser().removeSubscription(subscription);
                        if (callBack != null) {
                            callBack.execute(success);
                        }
                    } else {
                        Log.d(TAG, "Could not delete subscription...");
                        // This branch checks getContext, which, like getActivity in the load
                        // branch, is null once the fragment is detached.
                        if (getContext() != null) Toast.makeText(SubscriptionsFragment.this.getContext(),
                                "Error Deleting Subscription...", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Implemented by the host activity; this screen always passes false to addSubscription.
     */
    public interface OnFragmentInteractionListener {
        void addSubscription(boolean actAsActivityResult);
        void onBackClicked();
    }
}
