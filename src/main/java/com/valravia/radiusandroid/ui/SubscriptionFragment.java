package com.valravia.radiusandroid.ui;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;

import com.valravia.radiusandroid.adapter.GeneralSpinnerAdapter;
import com.valravia.radiusandroid.models.BTSubscription;

// SKELETON: to be written (issue 6)
public class SubscriptionFragment extends Fragment {

    public static SubscriptionFragment newInstance(boolean displayWelcomeText) {
        return new SubscriptionFragment();
    }

    public interface OnFragmentInteractionListener extends com.valravia.radiusandroid.ui.listener.OnFragmentInteractionListener {
        void displayPaymentMethods(int idTitle, GeneralSpinnerAdapter adapter, DialogInterface.OnClickListener listener);
        void displayPromoCode(PromoCodeDialogFragment.OnFragmentInteractionListener listener, boolean invalidPromoCode, String error);
        void redirectDefaultFragment();
        void redirectListSubscriptions();
        void onTransaction(BTSubscription subscription);
        void hideKeyBoard(View view);
    }
}
