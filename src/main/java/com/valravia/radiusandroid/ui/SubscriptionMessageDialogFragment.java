package com.valravia.radiusandroid.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.valravia.radiusandroid.adapter.GeneralAdapter;

/**
 * A message about the user's subscription; the caller's function adds the buttons to its Builder.
 */
public class SubscriptionMessageDialogFragment extends DialogFragment {

    private static final String MESSAGE = "message";

    private GeneralAdapter.CallBack addButtonFunction;

    public static SubscriptionMessageDialogFragment newInstance(String message, GeneralAdapter.CallBack addButtonFunction) {
        SubscriptionMessageDialogFragment fragment = new SubscriptionMessageDialogFragment();
        fragment.addButtonFunction = addButtonFunction;
        Bundle args = new Bundle();
        args.putString(MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString(MESSAGE));
        // A dialog recreated by the system has lost the function and shows only the message.
        if (addButtonFunction != null) {
            addButtonFunction.execute(builder);
        }
        return builder.create();
    }
}
