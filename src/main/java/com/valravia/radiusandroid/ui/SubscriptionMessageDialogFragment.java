package com.valravia.radiusandroid.ui;

import android.support.v4.app.DialogFragment;

import com.valravia.radiusandroid.adapter.GeneralAdapter;

// SKELETON: to be written (issue 6)
public class SubscriptionMessageDialogFragment extends DialogFragment {

    public static SubscriptionMessageDialogFragment newInstance(String message, GeneralAdapter.CallBack addButtonFunction) {
        return new SubscriptionMessageDialogFragment();
    }
}
