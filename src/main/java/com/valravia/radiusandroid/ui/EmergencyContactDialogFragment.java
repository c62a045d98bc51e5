/*
 * Shows an AlertDialog at once with an empty string list, then fills it from an asynchronous
 * server request whose callback runs on the main thread, as FactoryService sets up. The
 * ShowingsFragment passed to newInstance is kept in a field and is the only target of the positive
 * button.
 */
package com.valravia.radiusandroid.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ArrayAdapter;

import com.valravia.radiusandroid.R;
import com.valravia.radiusandroid.http.FactoryService;
import com.valravia.radiusandroid.models.EmergencyContact;
import com.valravia.radiusandroid.models.RadiusUser;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the current user's emergency contacts; "Send help" asks the showings fragment to send the
 * panic.
 */
public class EmergencyContactDialogFragment extends DialogFragment {

    private ShowingsFragment showingsFragment;
    private ArrayAdapter<String> adapter;

    public static EmergencyContactDialogFragment newInstance(ShowingsFragment showingsFragment) {
        EmergencyContactDialogFragment fragment = new EmergencyContactDialogFragment();
        fragment.showingsFragment = showingsFragment;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        // Started before the dialog is built; ArrayAdapter.add notifies its observers, so rows
        // added later appear in the open list.
        loadContacts();
        return new AlertDialog.Builder(getActivity())
                .setTitle("Emergency contacts")
                .setAdapter(adapter, null)
                .setPositiveButton("Send help", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The dialog only forwards the request; sending the panic is up to
                        // ShowingsFragment.
                        showingsFragment.sendPanic();
                    }
                })
                .setNegativeButton(R.string.cancel_btn, null)
                .create();
    }

    private void loadContacts() {
        // Requires a signed-in user; a null current user throws here.
        int userId = RadiusUser.getCurrentUser().getId();
        FactoryService.getRadiusService().listEmergencyContacts(userId).enqueue(new Callback<List<EmergencyContact>>() {
            @Override
            public void onResponse(Call<List<EmergencyContact>> call, Response<List<EmergencyContact>> response) {
                // An unsuccessful answer is handled like an empty one, so a server error shows the
                // no-contacts row rather than the load error.
                List<EmergencyContact> contacts = response.isSuccessful() ? response.body() : null;
                if (contacts == null || contacts.isEmpty()) {
                    adapter.add("No emergency contacts");
                } else {
                    for (EmergencyContact contact : contacts) {
                        adapter.add(contact.fullName());
                    }
                }
            }

            @Override
            public void onFailure(Call<List<EmergencyContact>> call, Throwable t) {
                // Only a call that fails outright, such as one with no network, reaches this row.
                adapter.add("Could not load the emergency contacts");
            }
        });
    }
}
