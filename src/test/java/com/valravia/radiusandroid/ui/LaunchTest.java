/*
 * Launches MainActivity with different users stored in preferences and checks where each is sent.
 * store writes a user and reloads the current user from preferences, so the test sees what the app
 * reads. launch(stored) then waits until the app has replaced that current user object, which
 * marks its own reload as done. next returns the class name of the activity that MainActivity
 * asked to start.
 */
package com.valravia.radiusandroid.ui;

import android.app.Activity;
import android.content.Context;

import com.valravia.radiusandroid.AppTest;
import com.valravia.radiusandroid.ContextUtils;
import com.valravia.radiusandroid.PrefUtils;
import com.valravia.radiusandroid.http.FactoryService;
import com.valravia.radiusandroid.http.Radius;
import com.valravia.radiusandroid.models.RadiusUser;
import com.valravia.radiusandroid.models.Visit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTest {

    /** Job 1: the stored user's state picks the screen; FieldsMandatoryDecorator refuses a blank field; a user the server refuses is reported. */
    @Test
    public void launchOpensTheScreenForTheStoredUser() throws Exception {
        // With no user stored, the login screen opens.
        assertEquals(LoginActivity.class.getName(), next(launch()));
        RadiusUser user = signedIn(false);
        // A blank phone number sends the user to UsersActivity, as the changeDevice flag does
        // below.
        user.setPhoneNumber(" ");
        store(user);
        assertEquals(UsersActivity.class.getName(), next(launch()));
        user.setPhoneNumber("5550100");
        user.setChangeDevice(true);
        store(user);
        assertEquals(UsersActivity.class.getName(), next(launch()));
        user.setChangeDevice(false);
        MainActivity main = launch(store(user));
        assertTrue(main.fragment instanceof SubscriptionFragment);
        Context app = RuntimeEnvironment.getApplication();
        // A visit file saved with id 7 must come back as the current visit once a subscribed user
        // launches.
        new ContextUtils(app, FactoryService.GSON).writeFile(MainActivity.VISIT_FILE, FactoryService.GSON.fromJson("{\"id\":7}", Visit.class));
        MainActivity subscribed = launch(store(signedIn(true)));
        assertTrue(subscribed.fragment instanceof ShowingsFragment);
        assertEquals(7, Radius.getCurrentVisit().getId());
        RadiusUser unknown = signedIn(false);
        // An id the server does not know makes the user reload fail, reported as a toast.
        unknown.setId(9999);
        store(unknown);
        launch();
        await(() -> "Could not load user...".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static RadiusUser store(RadiusUser user) {
        PrefUtils.saveUserToPrefs(RuntimeEnvironment.getApplication(), user);
        RadiusUser.setCurrentUser(PrefUtils.getUserFromPrefs(RuntimeEnvironment.getApplication()));
        return RadiusUser.getCurrentUser();
    }

    private static MainActivity launch(RadiusUser stored) throws Exception {
        MainActivity activity = launch();
        // This is an identity comparison: the wait ends once the current user is a different
        // object from the one just stored.
        await(() -> RadiusUser.getCurrentUser() != stored);
        return activity;
    }

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
