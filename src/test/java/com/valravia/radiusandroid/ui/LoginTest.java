/*
 * Walks LoginActivity from empty fields to a stored sign-in, with a configuration change while the
 * policy dialog is open. The controller c keeps the activity that recreate builds, so later waits
 * read the new instance through c.get().
 */
package com.valravia.radiusandroid.ui;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.valravia.radiusandroid.AppTest;
import com.valravia.radiusandroid.PrefUtils;
import com.valravia.radiusandroid.R;
import com.valravia.radiusandroid.models.RadiusUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    /** Job 2: empty fields refused, policy needs both boxes, also after a turn, sign-in stores the user; a wrong password is refused. */
    @Test
    public void signInStoresTheUserAndOpensMain() throws Exception {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = c.get();
        EditText email = (EditText) login.findViewById(R.id.email), password = (EditText) login.findViewById(R.id.password);
        // With both fields empty, only the email error is checked; the password error is checked
        // once the email is filled.
        login.findViewById(R.id.sign_in_button).performClick();
        assertNotNull(email.getError());
        email.setText("agent@example.com");
        login.findViewById(R.id.sign_in_button).performClick();
        assertNotNull(password.getError());
        shadowOf(getMainLooper()).idle();
        // No policy dialog opens while a field is refused.
        assertNull(ShadowDialog.getLatestDialog());
        password.setText("secret");
        login.findViewById(R.id.sign_in_button).performClick();
        shadowOf(getMainLooper()).idle();
        // The device turns with the dialog open: the new activity takes the answer.
        login = c.recreate().get();
        password = (EditText) login.findViewById(R.id.password);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // This dialog's negative button is the one that accepts the policy.
        Button yes = dialog.getButton(BUTTON_NEGATIVE);
        ((CheckBox) dialog.findViewById(R.id.chb_privacy_policy)).setChecked(true);
        yes.performClick();
        // With one box ticked, the dialog stays open and a toast asks for both boxes.
        assertTrue(dialog.isShowing());
        assertEquals("Should select all options", ShadowToast.getTextOfLatestToast());
        ((CheckBox) dialog.findViewById(R.id.chb_terms_use)).setChecked(true);
        yes.performClick();
        assertFalse(dialog.isShowing());
        await(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
        // The recreated activity is the one that starts MainActivity, and the stub server holds
        // the stored user's email under its id.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        RadiusUser stored = PrefUtils.getUserFromPrefs(login);
        assertEquals("agent@example.com", StubServer.user(stored.getId()).get("email").getAsString());
        password.setText("wrong");
        // Calling the accept handler directly skips the dialog, so the wrong password reaches the
        // server; its refusal shows as a toast and no activity is started.
        login.onAcceptPrivacyPolicyAndTermsUse();
        await(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
