/*
 * Hosts the app's fragments in R.id.container and routes their callbacks to one another. onCreate
 * registers a local receiver for LocationService fixes and handles push data from the launch
 * intent. It then sends the user to login or to profile editing, or, for a complete profile, sets
 * up Parse push, refreshes the user from the API and starts CurrentUserService. In every case it
 * ends by restoring the current visit and showing ShowingsFragment. While a visit is current, each
 * location fix becomes a sighting that HeartBeatTask posts, one request at a time. Payment results
 * return through onActivityResult and end in transactionFinished.
 */
package com.valravia.radiusandroid.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.braintreepayments.api.Braintree;
import com.valravia.radiusandroid.BraintreeUtils;
import com.valravia.radiusandroid.ContextUtils;
import com.valravia.radiusandroid.CurrentUserService;
import com.valravia.radiusandroid.LocationService;
import com.valravia.radiusandroid.PrefUtils;
import com.valravia.radiusandroid.R;
import com.valravia.radiusandroid.adapter.GeneralAdapter;
import com.valravia.radiusandroid.adapter.GeneralSpinnerAdapter;
import com.valravia.radiusandroid.decorator.FieldsMandatoryDecorator;
import com.valravia.radiusandroid.decorator.SubscriptionDecorator;
import com.valravia.radiusandroid.http.FactoryService;
import com.valravia.radiusandroid.http.Radius;
import com.valravia.radiusandroid.models.BTSubscription;
import com.valravia.radiusandroid.models.BillingPlan;
import com.valravia.radiusandroid.models.RadiusUser;
import com.valravia.radiusandroid.models.Sighting;
import com.valravia.radiusandroid.models.Visit;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.SaveCallback;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This class is the main Activity for showing fragments. Each Fragment can request any associated activity
 * but is launched from here.
 */
public class MainActivity extends AbsctractActivity
        implements ShowingsFragment.OnFragmentInteractionListener,
        PaymentMethodsFragment.OnFragmentInteractionListener,
        SubscriptionsFragment.OnFragmentInteractionListener,
        SubscriptionFragment.OnFragmentInteractionListener,
        EmergencyContactFragment.OnFragmentInteractionListener,
        TransactionFinishedFragment.OnFragmentInteractionListener,
        HomeFragment.OnFragmentInteractionListener{

    static final String TAG = "MainActivity";
    /**
     * File holding the saved current visit. defineFragment reads it when no visit is in memory,
     * and logout writes null to it.
     */
    public static final String VISIT_FILE = "current_visit.tmp";

    /**
     * Last fragment passed to showFragment. The permission result handler and the PayPal result
     * branch both check it.
     */
    protected Fragment fragment;

    private ContextUtils contextUtils;
    public static final String EXTRA_DISPLAY_PROMO_CODE = "extra_display_promo_code";
    /**
     * Non-null only while a heartbeat request is in flight. heartbeat uses it to allow one request
     * at a time, and the task resets it when it ends or is cancelled.
     */
    private HeartBeatTask heartBeatTask = null;
    /**
     * Set by the first back press with an empty back stack. It is cleared 2000 ms later, or when a
     * back-stack entry is popped.
     */
    private boolean backPressedToExitOnce = false;

    private static final String PLAY_API_CLIENT_KEY = "play_api_client_key";
    private static final String LOCATION_KEY = "location_key";
    private static final String LAST_UPDATED_TIME_STRING_KEY = "last_updated_time_string_key";
    private static final String REQUESTING_LOCATION_UPDATES_KEY = "requesting_location_updates_key";

    /** Each fix that LocationService broadcasts becomes a heartbeat while a showing runs. */
    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // heartbeat reads the current visit's id, so fixes that arrive with no visit are
            // ignored.
            if (Radius.getCurrentVisit() != null)
                heartbeat((Location) intent.getParcelableExtra(LocationService.EXTRA_LOCATION));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.d(TAG, "onCreate");
        // Registered here and unregistered in onDestroy, so fixes reach this activity for its
        // whole lifetime.
        LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver, new IntentFilter(LocationService.ACTION_LOCATION));

        contextUtils = new ContextUtils(this, FactoryService.GSON);

        // handle the data of a push notification, if any
        Bundle mBundle = getIntent().getExtras();
        // Push payloads arrive under the com.parse.Data extra. A launch without extras, or without
        // that key, shows no dialog.
        if(mBundle != null){
            String mData = mBundle.getString("com.parse.Data");
            Log.d(TAG, "DATA : xxxxx : " + mData);
            if(mData != null)
                parsePushMessage(mData);
        }

        Log.d(TAG, "checking for current User");
        RadiusUser user = RadiusUser.getCurrentUser();
        // Built with null and used only for its validate check of name, last name and phone
        // number.
        FieldsMandatoryDecorator fieldsMandatoryDecorator = new FieldsMandatoryDecorator(null);

        /** a logged user with all mandatory fields and no device change is refreshed, otherwise the profile has to be edited **/
        if(user != null && user.getId() != 0) {
            // A user id of 0 counts as not logged in. The promo code field is offered when the
            // launching intent carries EXTRA_DISPLAY_PROMO_CODE as true or the user already holds
            // a promo code.
            if (!fieldsMandatoryDecorator.validate(user.getName(), user.getLastName(), user.getPhoneNumber()) || user.isChangeDevice()) {
                Log.d(TAG, "User name null or last name null, redirecting to UsersActivity#edit page");
                boolean displayPromoCode = getIntent().getBooleanExtra(EXTRA_DISPLAY_PROMO_CODE, false)
                        || user.isPromoCodeNotNull();
                editProfile(displayPromoCode, user);
            } else {
                Log.d(TAG, "Found user!");
                // These three steps run only for a complete profile, since setupParse and
                // refreshUser both read the current user's id.
                setupParse();
                refreshUser();
                startService(new Intent(this, CurrentUserService.class));
            }
        } else {
            Log.d(TAG, "User is null, redirecting to login page");
            // NEW_TASK with CLEAR_TASK starts login on a cleared task, so back does not return to
            // this screen without a user.
            Intent i = new Intent(this, LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }

        // Runs in every branch, including after another activity was started, so the container
        // always gets ShowingsFragment first.
        defineFragment();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
        super.onDestroy();
    }

    /**
     * Restores the current visit and shows the showings fragment
     */
    private void defineFragment(){
        // The in-memory visit wins. Only when it is null is VISIT_FILE read, and whatever that
        // read returns is stored back as the current visit.
        Visit visit = Radius.getCurrentVisit();
        if(visit == null) {
            visit = getVisitFromFile();
        }
        Radius.setCurrentVisit(visit);
        showFragment(ShowingsFragment.newInstance("a"));
    }

    private Visit getVisitFromFile(){
        return contextUtils.readModelForFile(VISIT_FILE, Visit.class);
    }

    /**
     * Refresh the current user from API and check its subscription.
     */
    private void refreshUser(){
        // Precondition: a current user exists. onCreate calls this only after confirming a user
        // with a non-zero id.
        final RadiusUser user = RadiusUser.getCurrentUser();
        String title = getString(R.string.wait);
        String message = getString(R.string.load_message_user);
        // The dialog cannot be cancelled, so the screen stays blocked until onResponse or
        // onFailure dismisses it.
        final ProgressDialog progressDialog = createProgressDialog(title, message);
        progressDialog.show();

        // The promo code and phone number of the locally stored user are copied onto the server
        // copy, so those two values survive the refresh. The subscription is checked only after a
        // successful response; any other is handled as a failure.
        FactoryService.getRadiusService().getUser(user.getId()).enqueue(new Callback<RadiusUser>() {
            @Override
            public void onResponse(Call<RadiusUser> call, Response<RadiusUser> response) {
                if (!response.isSuccessful()) {
                    // Passes a null Throwable; onFailure does not read it.
                    onFailure(call, null);
                    return;
                }
                progressDialog.dismiss();
                RadiusUser radiusUser = response.body();
                radiusUser.setPromoCode(user.getPromoCode());
                // Falls back to the phone number stored in prefs when the local user has none.
                radiusUser.setPhoneNumber(validPhoneNumber(user));
                RadiusUser.setCurrentUser(radiusUser);
                Log.d(TAG, radiusUser.toString());
                // Reads the user just stored, so it must come after setCurrentUser.
                checkSubscriptionValid();
            }

            @Override
            public void onFailure(Call<RadiusUser> call, Throwable t) {
                progressDialog.dismiss();
                Log.d(TAG, "error loading USER from API");
                Toast.makeText(MainActivity.this, "Could not load user...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        int count = getFragmentManager().getBackStackEntryCount();
        if(count == 0) {
            if (! backPressedToExitOnce) {
                // The first press restores ShowingsFragment. A second press within 2000 ms exits;
                // after that the flag is reset.
                backPressedToExitOnce = true;
                defineFragment();
                Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedToExitOnce=false;
                    }
                }, 2000);
            } else {
                super.onBackPressed();
            }
        } else {
            // Popping an entry also cancels a pending exit, so the next press with an empty stack
            // starts the two-press sequence again.
            getFragmentManager().popBackStack();
            backPressedToExitOnce = false;
        }
    }

    @Override
    public ProgressDialog createProgressDialog(String title, String message) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        return progressDialog;
    }

    private void checkSubscriptionValid(){
        RadiusUser user = RadiusUser.getCurrentUser();

        // Active and pending subscriptions are only logged. Only a subscription that is neither
        // active nor pending leads to onInvalidSubscription.
        if(user.isSubscriptionActive()){
            Log.d(TAG, "ACTIVE SUBSCRIPTION");
        } else if(!user.isSubscriptionPending()) {
            Log.d(TAG, "the current user does not have an active subscription");
            onInvalidSubscription();
        } else {
            Log.d(TAG, "the current user have a pending subscription");
        }
    }

    @Override
    public void onInvalidSubscription() {
        RadiusUser user = RadiusUser.getCurrentUser();
        // Example: a user with no saved cards passes true to SubscriptionFragment.newInstance; a
        // user with at least one card passes false.
        boolean goDirectlyToSubscribe = ! user.haveCreditCards();
        showFragment(SubscriptionFragment.newInstance(goDirectlyToSubscribe));
    }

    @Override
    public void onEmergencyContactClicked() {
        showFragment(EmergencyContactFragment.newInstance());
    }

    @Override
    public void onBackClicked() {
        showFragment(ShowingsFragment.newInstance("a"));
    }

    @Override
    public void addSubscription(boolean displayWelcomeText) {
        showFragment(SubscriptionFragment.newInstance(displayWelcomeText));
    }

    private void showFragment(Fragment fragment){
        this.fragment = fragment;
        FragmentManager fragmentManager = getSupportFragmentManager();
        // replace discards whatever the container held, and no back-stack entry is added, so
        // fragments shown this way are not popped by back.
        fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
    }

    private void parsePushMessage(String mData){
        try {
            JSONObject json     = new JSONObject(mData);
            Log.d(TAG, json.toString());
            // A payload without an alert string throws JSONException, which is logged, and no
            // dialog is shown.
            String message      = json.getString("alert");
            // Example: an alert containing "Are you ok?" gets the two-choice dialog; any other
            // text gets a dialog with only OK.
            if(message.contains("Are you ok?")) {
                showRadiusViolationDialog(message);
            } else {
                showPanicDialog(message);
            }
        } catch (JSONException e) {
            Log.d(TAG,"json exception in push parseing");
        }
    }

    private void showPanicDialog(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                // do nothing
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showRadiusViolationDialog(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton("YES, end showing", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                // Each choice replaces the container with a ShowingsFragment built with its own
                // action string.
                showFragment(ShowingsFragment.newInstance("end_showing_action"));
            }
        });
        builder.setNegativeButton("NO, send help", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                showFragment(ShowingsFragment.newInstance("panic_action"));
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void setupParse(){
        ParseInstallation.getCurrentInstallation().put("user_id", RadiusUser.getCurrentUser().getId());
        ParseInstallation.getCurrentInstallation().saveInBackground();

        ParsePush.subscribeInBackground("", new SaveCallback() {
            public void done(ParseException e) {
                if (e == null) {
                    Log.d(TAG, "successfully subscribed to the broadcast channel.");
                } else {
                    Log.e(TAG, "failed to subscribe for push", e);
                }
            }
        });
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        Log.d(TAG, "onFragmentInteraction");
    }

    @Override
    public void displayPaymentMethods(int idTitle, final GeneralSpinnerAdapter adapter, final DialogInterface.OnClickListener listener) {
        android.app.AlertDialog.Builder builder = buildAlertDialog(idTitle)
                .setAdapter(adapter, listener);
        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void displayPromoCode(PromoCodeDialogFragment.OnFragmentInteractionListener listener, boolean invalidPromoCode, String error) {
        RadiusUser user = RadiusUser.getCurrentUser();
        // The dialog is seeded with the stored promo code; invalidPromoCode and error are passed
        // through to it unchanged.
        PromoCodeDialogFragment dialog = PromoCodeDialogFragment.newInstance(listener, user.getPromoCode(), invalidPromoCode, error);

        FragmentManager fm = getSupportFragmentManager();
        dialog.show(fm, "");
    }

    @Override
    public void redirectDefaultFragment() {
        defineFragment();
    }

    @Override
    public void redirectListSubscriptions() {
        showFragment(new SubscriptionsFragment());
    }

    @Override
    public void onTransaction(BTSubscription subscription) {
        Log.d(TAG,"onTransaction");
        // The subscription argument is not read; a transaction reported here is always treated as
        // complete.
        transactionFinished(true);
    }

    @Override
    public void onOnboardSubscribe() {
        Log.d(TAG,"onOnboardSubscribe");
        showFragment(ShowingsFragment.newInstance("a"));
    }

    @Override
    public void onGotoHomeClick() {
        showFragment(ShowingsFragment.newInstance("a"));
    }

    /******************* HEARTBEAT **********************/

    protected void heartbeat(Location location){
        Log.d(TAG, "Starting HeartBeatTask");
        // A fix arriving while a request is still running is dropped, not queued.
        if(heartBeatTask == null) {
            // Precondition: a current visit exists, which locationReceiver checks before calling.
            int showing_id = Radius.getCurrentVisit().getId();
            Sighting sighting = Sighting.location_factory(showing_id, location);

            heartBeatTask = new HeartBeatTask(sighting);
            heartBeatTask.execute((Void) null);
        }
    }

    public class HeartBeatTask extends AsyncTask<Void, Void, Boolean> {
        private final Sighting sighting;
        private Sighting resp;

        HeartBeatTask(Sighting sighting) {
            this.sighting = sighting;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                // Runs synchronously on the background thread, and the visit id is read again here
                // at send time.
                Response<Sighting> responseSighting = FactoryService.getRadiusService().heartBeat(Radius.getCurrentVisit().getId(), sighting).execute();
                // An unsuccessful HTTP response still returns true, with resp null. Only a thrown
                // exception leads to the error toast.
                resp = responseSighting.isSuccessful() ? responseSighting.body() : null;
                if(resp != null) {
                    Log.d(TAG, resp.toString());
                }
                return true;
            } catch (Exception e) {
                if(e.getMessage() != null) {
                    Log.d(TAG, e.getMessage());
                }
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared first so the next fix can start a new task, whatever the outcome.
            heartBeatTask = null;
            if (success) {
                Log.d(TAG, "created sighting " + resp);
            } else {
                Log.d(TAG,"errror creating sighting");
                Toast.makeText(MainActivity.this, getString(R.string.network_connection_error), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {
            heartBeatTask = null;
        }
    }
    /******************* HEARTBEAT END **********************/

    @Override
    public boolean onStartShowingClicked(){
        // Permission is requested only when neither fine nor coarse location is granted. A true
        // return tells the caller a request is pending; false means it may go ahead now.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED 
                &&
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    225);
        } else {
           return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // 225 matches the request in onStartShowingClicked. Only the first result, fine
            // location, is checked. The showing starts only if the last shown fragment is a
            // ShowingsFragment.
            case 225: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(fragment instanceof ShowingsFragment)
                        ((ShowingsFragment)fragment).startShowing();
                }
                return;
            }
        }
    }

    @Override
    public void startBrainTreeActivity(Fragment fragment, String clientToken, BillingPlan billingPlan) {

        // The calling fragment is removed before BraintreeActivity starts. Its result is handled
        // under CODE_RESULT in onActivityResult.
        fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
        Intent i = new Intent(this, BraintreeActivity.class);
        i.putExtra(BraintreeActivity.CLIENT_TOKEN, clientToken);
        i.putExtra(BraintreeActivity.BILLING_PLAN, billingPlan);
        startActivityForResult(i, BraintreeActivity.CODE_RESULT);
    }

    @Override
    public void startPaypalActivity(Braintree.PaymentMethodNonceListener listener, String clientToken, BillingPlan billingPlan) {
        BraintreeUtils.getBraintree(this, clientToken, new BraintreeUtils.BraintreeConfig() {
            @Override
            public void onBraintreeSetupFinished(Braintree braintree) {
                braintree.addListener(listener);
                // Request code 101 is matched by the PayPal branch of onActivityResult.
                braintree.startPayWithPayPal(MainActivity.this, 101);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // LOCATION_SERVICE_CODE results go to the superclass; all other codes are handled here.
        if (requestCode == LOCATION_SERVICE_CODE) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
                case BraintreeActivity.CODE_RESULT:
                    // Posted so transactionFinished runs after onActivityResult returns. A missing
                    // FIELD_RESULT reads as false.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            transactionFinished(data.getBooleanExtra(BraintreeActivity.FIELD_RESULT, false));
                        }
                    });
                    break;
                case 101:
                    if(fragment != null){
                        // The PayPal result is passed on only after some fragment has been shown.
                        BraintreeUtils.finishPayPalActivity(this, resultCode, data);
                    }
                    break;
            }
        }
    }

    protected void transactionFinished(boolean isComplete) {
        // Example: true shows TransactionFinishedFragment; false returns to ShowingsFragment
        // through onOnboardSubscribe.
        if(isComplete)
            showFragment(TransactionFinishedFragment.newInstance("a", "b"));
        else
            onOnboardSubscribe();
    }

    /**
     * Shows the dialog with the emergency contacts of the current user.
     * @param showingsFragment the fragment to notify with the result of the dialog.
     */
    @Override
    public void showPanicFragment(ShowingsFragment showingsFragment) {
        EmergencyContactDialogFragment dialog = EmergencyContactDialogFragment.newInstance(showingsFragment);

        FragmentManager fm = getSupportFragmentManager();
        dialog.show(fm, "");
    }

    @Override
    public void showSubscriptionPendingMessage() {
        // Both subscription messages use the same dialog. The callback receives the dialog's
        // builder, and SubscriptionDecorator adds the buttons for each case.
        showSubscriptionMessage(getString(R.string.subscription_pending_message), new GeneralAdapter.CallBack() {
            @Override
            public void execute(Object params) {
                android.app.AlertDialog.Builder alertDialogBuilder = (android.app.AlertDialog.Builder) params;
                new SubscriptionDecorator(MainActivity.this).addButtonsToSubscriptionPendingMessage(alertDialogBuilder);
            }
        });
    }

    @Override
    public void showSubscriptionNotActiveMessage() {
        showSubscriptionMessage(getString(R.string.subscription_not_active_message), new GeneralAdapter.CallBack() {
            @Override
            public void execute(Object params) {
                android.app.AlertDialog.Builder alertDialogBuilder = (android.app.AlertDialog.Builder) params;
                new SubscriptionDecorator(MainActivity.this).addButtonsToSubscriptionNotActive(alertDialogBuilder);
            }
        });
    }

    @Override
    public void displaySettings() {
        String[] options = getResources().getStringArray(R.array.options_setting);
        android.app.AlertDialog.Builder builder = buildAlertDialog(R.string.options_setting).
            setItems(options, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // Item indexes follow the order of R.array.options_setting; any other index
                    // does nothing.
                    switch (item){
                        case 0:
                            MainActivity.this.editProfile(false, RadiusUser.getCurrentUser());
                            break;
                        case 1:
                            MainActivity.this.showFragment(new SubscriptionsFragment());
                            break;
                        case 2:
                            MainActivity.this.showFragment(new PaymentMethodsFragment());
                            break;
                    }
                }
            });
        builder.create().show();
    }

    @Override
    public void logout() {
        // Clears the stored user, the saved visit file and the in-memory user in turn.
        // LocationService is stopped only when a visit was current.
        PrefUtils.removeUserFromPrefs(this);
        contextUtils.writeFile(VISIT_FILE, null);
        RadiusUser.setCurrentUser(null);
        if ( Radius.getCurrentVisit() != null){
            Radius.setCurrentVisit(null);
            Intent i = new Intent(this, LocationService.class);
            stopService(i);
        }
        Intent i = new Intent(this, LoginActivity.class);
        // As in onCreate, login starts on a cleared task, so back cannot reach this signed-out
        // screen.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    @Override
    public void hideKeyBoard(View view) {
        super.hideKeyBoard(view);
    }

    private android.app.AlertDialog.Builder buildAlertDialog(int idTitle){
        return new android.app.AlertDialog.Builder(this)
                .setTitle(idTitle);
    }

    private void showSubscriptionMessage(String message, GeneralAdapter.CallBack addButtonFunction){
        SubscriptionMessageDialogFragment dialog =
                SubscriptionMessageDialogFragment.newInstance(message, addButtonFunction);
        FragmentManager fm = getSupportFragmentManager();
        dialog.show(fm, "");
    }

    /**
     * Example: a local user with a null phone number gets the phone number of the user saved in
     * prefs; a non-null number is returned as is.
     */
    private String validPhoneNumber(RadiusUser user){
        String mPhoneNumber = user.getPhoneNumber();
        if(mPhoneNumber == null){
            mPhoneNumber = PrefUtils.getUserFromPrefs(this).getPhoneNumber();
        }
        return mPhoneNumber;
    }

    /**
     * Opens the profile editor for the given user
     */
    private void editProfile(boolean displayPromoCode, RadiusUser user){
        Intent i = new Intent(this, UsersActivity.class);
        i.putExtra(UsersActivity.EXTRA_USER, user);
        i.putExtra(EXTRA_DISPLAY_PROMO_CODE, displayPromoCode);
        // As with the login redirect, NEW_TASK plus CLEAR_TASK start UsersActivity on a cleared
        // task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }


}
