/*
 * Opens MainActivity with Parse push payloads and checks the dialog each alert text produces. It
 * then launches MainActivity for a signed-in user and checks the installation that reaches the
 * Parse side of StubServer. push puts a JSON object holding only the alert into the com.parse.Data
 * extra, sets the activity up and returns the latest dialog Robolectric recorded.
 */
package com.valravia.radiusandroid.ui;

import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.valravia.radiusandroid.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;

public class PushTest extends AppTest {

    /** Job 4: each push gives its dialog; a good launch registers the installation with Parse. */
    @Test
    public void pushesGiveTheirDialogsAndTheInstallationReachesParse() throws Exception {
        // "Are you ok?" must give a two-button dialog whose positive and negative labels are
        // checked separately.
        AlertDialog dialog = push("Are you ok?");
        assertEquals("YES, end showing", dialog.getButton(BUTTON_POSITIVE).getText().toString());
        assertEquals("NO, send help", dialog.getButton(BUTTON_NEGATIVE).getText().toString());
        // The second alert text gives a dialog whose positive button reads OK.
        assertEquals("OK", push("Your showing ended").getButton(BUTTON_POSITIVE).getText().toString());
        // The id of a subscribed signed-in user is what the installation must carry after a plain
        // launch.
        int id = signedIn(true).getId();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The installations' JSON text is searched, so the id must appear as a bare number, for
        // example "user_id":7.
        await(() -> StubServer.installations().toString().contains("\"user_id\":" + id));
        // The channels list is expected to hold exactly one empty string.
        await(() -> StubServer.installations().toString().contains("\"channels\":[\"\"]"));
        // ParseServer merges saves with the same installationId into one object, so repeated saves
        // during launch still leave a single installation.
        assertEquals(1, StubServer.installations().size());
    }

    private static AlertDialog push(String alert) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("com.parse.Data", "{\"alert\":\"" + alert + "\"}");
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        // getLatestDialog gives the dialog shown most recently, which is cast to the support
        // AlertDialog to reach its buttons.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
