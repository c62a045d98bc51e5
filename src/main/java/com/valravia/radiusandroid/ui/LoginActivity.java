/*
 * A sign-in click first validates the two fields, then shows the policy dialog, and that dialog's
 * accept callback starts UserLoginTask. The task sends the credentials with a blocking Retrofit
 * call on a background thread and keeps either the returned user or an error text. On success the
 * user is saved and made current before MainActivity opens. The loginTask field acts as a
 * single-flight guard: it is set when a task starts and cleared when that task finishes or is
 * cancelled.
 */
package com.valravia.radiusandroid.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import com.valravia.radiusandroid.PrefUtils;
import com.valravia.radiusandroid.R;
import com.valravia.radiusandroid.http.FactoryService;
import com.valravia.radiusandroid.models.RadiusUser;

import retrofit2.Response;

/**
 * Sign-in screen: once the privacy policy and terms of use are accepted, the user is signed in and
 * MainActivity opens as a new task.
 */
public class LoginActivity extends AppCompatActivity implements AcceptPrivacyPolicyAndTermsUseDialogFragment.OnFragmentInteractionListener {

    static final String TAG = "LoginActivity";
    /**
     * Non-null only while a sign-in request is running.
     */
    private UserLoginTask loginTask;
    private EditText emailField;
    private EditText passwordField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        emailField = (EditText) findViewById(R.id.email);
        passwordField = (EditText) findViewById(R.id.password);
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
    }

    private void attemptLogin() {
        emailField.setError(null);
        passwordField.setError(null);
        // Only one field is flagged per click, email first: with both fields empty, only the email
        // field shows the error.
        if (TextUtils.isEmpty(emailField.getText())) {
            emailField.setError("This field is required");
        } else if (TextUtils.isEmpty(passwordField.getText())) {
            passwordField.setError("This field is required");
        } else {
            AcceptPrivacyPolicyAndTermsUseDialogFragment.newInstance(this).show(getSupportFragmentManager(), "");
        }
    }

    @Override
    public void onAcceptPrivacyPolicyAndTermsUse() {
        // Repeated accepts while a request is running are ignored, so only one login call is made.
        if (loginTask == null) {
            loginTask = new UserLoginTask(new RadiusUser(emailField.getText().toString(), passwordField.getText().toString()));
            loginTask.execute((Void) null);
        }
    }

    @Override
    public void displayInWebView(String title, String uri) {
        // A new WebView is created for each call and shown as the body of an alert with a single
        // OK button.
        WebView webView = new WebView(this);
        webView.loadUrl(uri);
        new AlertDialog.Builder(this).setTitle(title).setView(webView).setPositiveButton("OK", null).show();
    }

    private void onLoginSuccess(RadiusUser user) {
        // Saved to preferences so the user survives a restart, and also set as the in-process
        // current user for screens that read it.
        PrefUtils.saveUserToPrefs(this, user);
        RadiusUser.setCurrentUser(user);
        Intent i = new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Together with NEW_TASK this removes the login screen from the back stack, so Back from
        // MainActivity does not return here.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

        private final RadiusUser user;
        private RadiusUser resp;
        private String error;

        UserLoginTask(RadiusUser user) {
            this.user = user;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // A blocking execute() is allowed here only because doInBackground runs off the
                // main thread.
                Response<RadiusUser> respUser = FactoryService.getRadiusService().login(user).execute();
                if (respUser.isSuccessful()) {
                    resp = respUser.body();
                    return true;
                }
                // A refusal carries the server's message in the "status" field of its body.
                error = String.valueOf(FactoryService.getObjectError(respUser.errorBody()).get("status"));
            } catch (Exception e) {
                // Only a non-null message is logged, since an exception may carry none.
                if (e.getMessage() != null) {
                    Log.d(TAG, e.getMessage());
                }
                // Any exception shows the network error text, including one raised while reading
                // the error body.
                error = getString(R.string.network_connection_error);
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared first, so the user can try again after either outcome.
            loginTask = null;
            if (success) {
                Log.d(TAG, "signed in " + resp);
                onLoginSuccess(resp);
            } else {
                Toast.makeText(LoginActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {
            loginTask = null;
        }
    }
}
