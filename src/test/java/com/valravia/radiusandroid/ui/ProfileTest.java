/*
 * Drives UsersActivity through Robolectric with a signed-in user whose last name and phone number
 * are cleared, then checks the form's snackbar, a full save and a save whose activity is torn down
 * mid-flight. The save is checked from three sides: the activity started next, the user record
 * StubServer holds, and the user read back through PrefUtils. The second UsersActivity is built
 * from the same intent, so its form starts from the same user. Its fragment is captured before
 * destruction, so its workerTask field can still be read afterwards.
 */
package com.valravia.radiusandroid.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valravia.radiusandroid.AppTest;
import com.valravia.radiusandroid.PrefUtils;
import com.valravia.radiusandroid.R;
import com.valravia.radiusandroid.models.RadiusUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

public class ProfileTest extends AppTest {

    /** Job 3: the snackbar names the first missing field; saving updates the server and prefs and restarts MainActivity; a reply after leaving is dropped. */
    @Test
    public void savingTheProfileStoresTheServersReply() throws Exception {
        // signedIn(false) gives the user that both activities receive through the "user" extra;
        // its id later finds the server's copy of the record.
        RadiusUser user = signedIn(false);
        // Last name and phone number are both cleared, so the expected snackbar text below shows
        // the last name being reported ahead of the phone number.
        user.setLastName(null);
        user.setPhoneNumber(null);
        // The user travels as the "user" extra, and this same intent is reused for the second
        // activity further down.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UsersActivity.class).putExtra("user", user);
        UsersActivity activity = Robolectric.buildActivity(UsersActivity.class, intent).setup().get();
        // Idling the main looper runs the posted work, so the snackbar view exists before it is
        // looked up by the design library's id.
        shadowOf(getMainLooper()).idle();
        TextView snackbar = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Please let us know your last name", snackbar.getText().toString());
        ((EditText) activity.findViewById(R.id.user_name_tb)).setText("Eva");
        ((EditText) activity.findViewById(R.id.user_last_name_tb)).setText("Silva");
        ((EditText) activity.findViewById(R.id.user_phone_number_tb)).setText("5550199");
        // The save's outcome is read only after the await sees a queued activity. peek leaves that
        // intent in place for getNextStartedActivity to take.
        activity.findViewById(R.id.save_btn).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        JsonObject server = StubServer.user(user.getId());
        // The three server fields are joined with spaces into one string, so a single assertion
        // covers "Eva", "Silva" and "5550199".
        assertEquals("Eva Silva 5550199", server.get("name").getAsString() + " " + server.get("lastName").getAsString()
                + " " + server.get("phoneNumber").getAsString());
        // The prefs copy must match the server's copy field for field, using the same joined form.
        RadiusUser stored = PrefUtils.getUserFromPrefs(activity);
        assertEquals("Eva Silva 5550199", stored.getName() + " " + stored.getLastName() + " " + stored.getPhoneNumber());
        // Left while the save runs: the reply finds the form detached.
        ActivityController<UsersActivity> left = Robolectric.buildActivity(UsersActivity.class, intent).setup();
        // The form is taken while the activity is alive, so its workerTask field stays readable by
        // reflection after destroy.
        Fragment form = left.get().getSupportFragmentManager().getFragments().get(0);
        left.get().findViewById(R.id.save_btn).performClick();
        // The lifecycle runs in order pause, stop, destroy, right after the click, so the save's
        // reply can only arrive once the form is detached.
        left.pause().stop().destroy();
        // Passing needs the late reply to reach the detached form and clear workerTask; nothing
        // else about that path is asserted.
        await(() -> getField(form, "workerTask") == null);
    }
}
