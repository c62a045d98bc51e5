package com.valravia.radiusandroid.ui;

import android.support.v4.app.Fragment;

// SKELETON: to be written (issue 7)
public class EmergencyContactFragment extends Fragment {

    public static EmergencyContactFragment newInstance() {
        return new EmergencyContactFragment();
    }

    public interface OnFragmentInteractionListener {
        void onBackClicked();
    }
}
