package com.valravia.radiusandroid.ui;

import android.support.v4.app.Fragment;

// SKELETON: to be written (issue 6)
public class TransactionFinishedFragment extends Fragment {

    public static TransactionFinishedFragment newInstance(String param1, String param2) {
        return new TransactionFinishedFragment();
    }

    public interface OnFragmentInteractionListener {
        void onGotoHomeClick();
    }
}
