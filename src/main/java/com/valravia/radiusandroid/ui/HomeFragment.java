package com.valravia.radiusandroid.ui;

import android.net.Uri;
import android.support.v4.app.Fragment;

/**
 * Nothing opens this fragment; its interface holds the MainActivity callbacks that no fragment calls.
 */
public class HomeFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void onOnboardSubscribe();
    }
}
