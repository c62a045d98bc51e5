/*
 * Drives a RecyclerView of emergency contacts from a list it shares with its adapter, and runs
 * each server request in a ContactsTask that hands its result back on the main thread. Only one
 * task can run at a time, through the contactsTask slot; listing, create and update end by
 * reloading the whole list into the adapter, while a delete reports success through a callback
 * handed over by the adapter. Results that arrive after the fragment is detached are dropped.
 */
package com.valravia.radiusandroid.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.valravia.radiusandroid.R;
import com.valravia.radiusandroid.adapter.EmergencyContactAdapter;
import com.valravia.radiusandroid.adapter.GeneralAdapter;
import com.valravia.radiusandroid.http.FactoryService;
import com.valravia.radiusandroid.http.RadiusService;
import com.valravia.radiusandroid.models.EmergencyContact;
import com.valravia.radiusandroid.models.RadiusUser;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Lists, adds, edits and deletes the current user's emergency contacts on the server.
 */
public class EmergencyContactFragment extends Fragment implements EmergencyContactAdapter.OnInteractionListener {

    static final String TAG = "EmergencyContactFragment";

    private RecyclerView list;
    private EmergencyContactAdapter adapter;
    /**
     * Passed to the adapter as its list, so adapter.clear and addAll change this same object.
     */
    private List<EmergencyContact> contacts = new ArrayList<>();
    private OnFragmentInteractionListener mListener;
    /** Single slot for the running request: a second one is dropped while it is set. */
    private ContactsTask contactsTask;

    public static EmergencyContactFragment newInstance() {
        return new EmergencyContactFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emergency_contact, container, false);
        list = (RecyclerView) view.findViewById(android.R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        view.findViewById(R.id.add_contact_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForm(null);
            }
        });
        view.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onBackClicked();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is made here, after onCreateView has set list, and gets this fragment as its
        // interaction listener.
        adapter = new EmergencyContactAdapter(getActivity(), this, contacts);
        list.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // A host that lacks the listener fails at attach time rather than later when back is
            // pressed.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads each time the fragment starts; if a task is still running, this reload is
        // dropped by execute.
        execute(new ContactsTask(null, 0, null, null));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so onPostExecute can tell that the fragment has gone and skip UI work.
        mListener = null;
    }

    @Override
    public void editContact(EmergencyContact contact) {
        showForm(contact);
    }

    @Override
    public void deleteContact(EmergencyContact contact, GeneralAdapter.CallBack callBack) {
        // The delete runs no reload; the adapter's callback is called with true only when the
        // server confirms it.
        execute(new ContactsTask("DELETE", contact.getId(), null, callBack));
    }

    /**
     * The form for a contact: filled with it to edit it, empty (null) to add one.
     */
    private void showForm(final EmergencyContact contact) {
        View form = LayoutInflater.from(getActivity()).inflate(R.layout.emergency_contact_form, null, false);
        final EditText name = (EditText) form.findViewById(R.id.contact_name);
        final EditText lastName = (EditText) form.findViewById(R.id.contact_last_name);
        final EditText phoneNumber = (EditText) form.findViewById(R.id.contact_phone_number);
        if (contact != null) {
            name.setText(contact.getName());
            lastName.setText(contact.getLastName());
            phoneNumber.setText(contact.getPhoneNumber());
        }
        new AlertDialog.Builder(getActivity())
                .setView(form)
                .setPositiveButton(R.string.action_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row's contact stays as it is until the server's list replaces it.
                        EmergencyContact edited = new EmergencyContact();
                        edited.setName(name.getText().toString());
                        edited.setLastName(lastName.getText().toString());
                        edited.setPhoneNumber(phoneNumber.getText().toString());
                        // A null contact means add, so the row's id is used only for an update;
                        // the edited copy keeps id 0 and the server takes the id from the path.
                        execute(contact == null ? new ContactsTask("CREATE", 0, edited, null)
                                : new ContactsTask("UPDATE", contact.getId(), edited, null));
                    }
                })
                .setNegativeButton(R.string.cancel_btn, null)
                .show();
    }

    private void execute(ContactsTask task) {
        // Example: a save tapped while the start-up load is still running finds the slot taken and
        // is never sent.
        if (contactsTask == null) {
            contactsTask = task;
            contactsTask.execute((Void) null);
        }
    }

    /**
     * One task for each request of this screen; a save also reloads the list.
     */
    private class ContactsTask extends AsyncTask<Void, Void, Boolean> {
        private static final String TAG = "ContactsTask";

        private String action;
        private EmergencyContact contact;
        private GeneralAdapter.CallBack callBack;
        private int id;
        private List<EmergencyContact> loaded;
        /**
         * Read when the task is built on the main thread, so a null current user throws before
         * anything is queued.
         */
        private int userId = RadiusUser.getCurrentUser().getId();

        /** A null action only lists the contacts. */
        ContactsTask(String action, int id, EmergencyContact contact, GeneralAdapter.CallBack callBack) {
            this.action = action;
            this.id = id;
            this.contact = contact;
            this.callBack = callBack;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The calls below use execute(), which blocks; that is allowed because doInBackground
            // runs on a worker thread.
            RadiusService service = FactoryService.getRadiusService();
            try {
                if ("DELETE".equals(action)) {
                    return service.deleteEmergencyContact(id).execute().isSuccessful();
                }
                // && binds tighter than ||, so a request is made only for the matching action. For
                // UPDATE with id 7 the CREATE clause is false without a call,
                // updateEmergencyContact(7, ...) runs, and only a failed answer returns false; a
                // null action skips both and just lists.
                if ("CREATE".equals(action) && !service.createEmergencyContact(userId, contact).execute().isSuccessful()
                        || "UPDATE".equals(action) && !service.updateEmergencyContact(id, contact).execute().isSuccessful()) {
                    return false;
                }
                Response<List<EmergencyContact>> response = service.listEmergencyContacts(userId).execute();
                loaded = response.isSuccessful() ? response.body() : null;
                // Success means the reload gave a body, so a save whose reload fails is reported
                // as a failed save.
                return loaded != null;
            } catch (Exception e) {
                Log.d(TAG, "Error in " + action + ": " + e.getMessage());
                // Any exception, from the network or from parsing, ends as false and a toast.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The slot is freed first, so a later request can run even when this result is dropped
            // below.
            contactsTask = null;
            if (mListener == null) return;

            if ("DELETE".equals(action)) {
                // The callback runs only on success; a failed delete leaves the list untouched
                // here.
                if (success) callBack.execute(true);
                else Toast.makeText(getActivity(), "Error Removing Contact...", Toast.LENGTH_SHORT).show();
            } else if (success) {
                // Clearing then adding replaces the shared contacts list with the server's copy,
                // in the server's order.
                adapter.clear();
                adapter.addAll(loaded);
            } else {
                // A null action was the plain load; CREATE or UPDATE was a save.
                Toast.makeText(getActivity(), action == null ? "Error Loading Contacts..." : "Error Saving Contact...",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    public interface OnFragmentInteractionListener {
        void onBackClicked();
    }
}
