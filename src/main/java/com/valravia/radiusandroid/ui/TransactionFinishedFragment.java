/*
 * Shows the finished-subscription screen, whose only button hands control back to the host
 * activity. The host is captured in onAttach and cleared in onDetach. The click listener set in
 * onCreateView calls onGotoHomeClick on whichever host holds mListener when the click happens.
 */
package com.valravia.radiusandroid.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valravia.radiusandroid.R;

/**
 * Tells the user that the subscription is done and leads back home.
 */
public class TransactionFinishedFragment extends Fragment {

    /**
     * The host as a callback, held only between onAttach and onDetach.
     */
    private OnFragmentInteractionListener mListener;

    public static TransactionFinishedFragment newInstance(String param1, String param2) {
        return new TransactionFinishedFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transaction_finished, container, false);
        view.findViewById(R.id.goto_home_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onGotoHomeClick();
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Failing at attach stops a wrongly hosted fragment before its screen is ever built,
            // instead of at the first click.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onGotoHomeClick();
    }
}
