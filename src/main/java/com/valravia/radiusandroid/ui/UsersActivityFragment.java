/*
 * Lets the user edit name, last name, phone number and promo code and save them to the server. The
 * fields are filled from the user the host activity supplies, and the promo-code row is hidden
 * when the host says so. Saving, from either the button or the options menu, copies the fields
 * into the current user and sends it in a WorkerTask; workerTask prevents a second save while one
 * is running. On success the returned user is stored in preferences and made current, and
 * MainActivity is started as a fresh task.
 */
package com.valravia.radiusandroid.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.valravia.radiusandroid.PrefUtils;
import com.valravia.radiusandroid.R;
import com.valravia.radiusandroid.decorator.FieldsMandatoryDecorator;
import com.valravia.radiusandroid.http.FactoryService;
import com.valravia.radiusandroid.models.RadiusUser;

import retrofit2.Response;

public class UsersActivityFragment extends Fragment {

    static final String TAG = "UsersActivityFragment";
    /**
     * Non-null only while a save request is in flight; cleared in onPostExecute and onCancelled.
     */
    private WorkerTask workerTask;
    private View mProgressView;
    private OnFragmentInteractionListener mListener;
    private EditText nameField;
    private EditText lastNameField;
    private EditText phoneNumberField;
    private EditText promoCode;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_users, container, false);
        mProgressView = fragmentView.findViewById(R.id.users_edit_progressbar);
        nameField = (EditText) fragmentView.findViewById(R.id.user_name_tb);
        lastNameField = (EditText) fragmentView.findViewById(R.id.user_last_name_tb);
        phoneNumberField = (EditText) fragmentView.findViewById(R.id.user_phone_number_tb);
        promoCode = (EditText) fragmentView.findViewById(R.id.promo_code);
        fragmentView.findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveProfile();
            }
        });
        // Can run here because mListener was already set in onAttach and the fields were just
        // found above.
        populateData();
        displayPromoCode(fragmentView);
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which adds the save action handled in
        // onOptionsItemSelected.
        setHasOptionsMenu(true); // This fragment contributes items to the options menu.
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.users_edit_context_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = true;
        if (item.getItemId() == R.id.user_edit_save_btn) {
            saveProfile();
        } else {
            // Any other item goes to the default handling, which reports whether it was consumed.
            processed = super.onOptionsItemSelected(item);
        }
        return processed;
    }

    /**
     * Only values that pass the decorator's check are copied in, so a field whose value fails
     * stays empty.
     */
    private void populateData() {
        if(mListener!=null) {
            RadiusUser user = mListener.getUserToEdit();
            if (user != null) {
                FieldsMandatoryDecorator decorator = new FieldsMandatoryDecorator(null);
                boolean nameValid = decorator.validate(user.getName());
                if (nameValid) {
                    nameField.setText(user.getName());
                }
                boolean lastnameValid = decorator.validate(user.getLastName());
                if (lastnameValid) {
                    lastNameField.setText(user.getLastName());
                }
                boolean phoneNumberValid = decorator.validate(user.getPhoneNumber());
                if (phoneNumberValid) {
                    phoneNumberField.setText(user.getPhoneNumber());
                }
            }
        }
    }

    private void displayPromoCode(View fragmentView) {
        if(mListener!=null) {
            // Both the input and its label are hidden, so no caption is left without a field.
            if (!mListener.getDisplayPromoCode()) {
                promoCode.setVisibility(View.GONE);
                fragmentView.findViewById(R.id.text_promo_code).setVisibility(View.GONE);
            }
        }
    }

    private void saveProfile() {
        Log.d(TAG, "saveProfile()");
        if (workerTask == null) {
            showProgress(true);
            // Edits the shared current user object in place before the request, so it holds the
            // typed values even if the save fails.
            RadiusUser user = RadiusUser.getCurrentUser();
            user.setName(nameField.getText().toString());
            user.setLastName(lastNameField.getText().toString());
            user.setPhoneNumber(phoneNumberField.getText().toString());
            user.setPromoCode(promoCode.getText().toString());
            workerTask = new WorkerTask(user);
            workerTask.execute((Void) null);
        }
    }

    public void showProgress(boolean show) {
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void onUserSavedSuccess(RadiusUser user) {
        Log.d(TAG, "onUserSavedSuccess");
        // getCurrentUser is still the object edited in saveProfile, so this carries the typed
        // phone number over onto the server's reply.
        user.setPhoneNumber(RadiusUser.getCurrentUser().getPhoneNumber());
        user.setChangeDevice(false);

        // A claimed code is dropped; otherwise the code typed by the user is kept on the stored
        // user.
        if(user.getPromoCodeClaimed()) {
            user.setPromoCode(null);
        } else {
            user.setPromoCode(RadiusUser.getCurrentUser().getPromoCode());
        }

        PrefUtils.saveUserToPrefs(getActivity(), user);
        RadiusUser.setCurrentUser(user);
        Intent in = new Intent(getActivity(), MainActivity.class);
        // Together with CLEAR_TASK this removes this screen and the rest of the back stack, so
        // pressing back in MainActivity does not return here.
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Forwards the promo-code flag this screen was opened with.
        in.putExtra(UsersActivity.EXTRA_DISPLAY_PROMO_CODE, mListener.getDisplayPromoCode());
        startActivity(in);
        Log.d(TAG, "SUCCESS****");
    }

    public interface OnFragmentInteractionListener {
        RadiusUser getUserToEdit();
        boolean getDisplayPromoCode();
    }

    public class WorkerTask extends AsyncTask<Void, Void, Boolean> {

        private final RadiusUser user;
        private RadiusUser resp;

        WorkerTask(RadiusUser user) {
            this.user = user;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Runs before the request is built; afterwards the user's old phone number is
                // copied onto the server's reply.
                user.updateOldPhoneNumber();
                Response<RadiusUser> respUser = FactoryService
                        .getRadiusService()
                        .updateUser(RadiusUser.getCurrentUser().getId(), user)
                        .execute();

                // A non-successful reply leaves resp null; the toString call below then throws,
                // and the catch makes the task report failure.
                resp = null;
                if (respUser.isSuccessful()) {
                    resp = respUser.body();
                    resp.setOldPhoneNumber(user.getOldPhoneNumber());
                }
                Log.d(TAG,  resp.toString());

            } catch (Exception ex) {
                if(ex.getMessage() !=  null)
                    Log.d(TAG, ex.getMessage());
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared before the detach check so that a later save can still start.
            workerTask = null;
            // Left before the reply came: there is no screen to update.
            if (getActivity() == null) return;
            showProgress(false);

            // A true result means resp was set, since a null resp always ends in the catch block.
            if (success) {
                Log.d(TAG, "updated user " + resp.toString());
                onUserSavedSuccess(resp);
            } else {
                Log.d(TAG, "errror updating user");
                Toast.makeText(UsersActivityFragment.this.getActivity(), "user not updated", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {
            // Without this, a cancelled save would leave workerTask set and block every later
            // save.
            workerTask = null;
        }
    }
}
