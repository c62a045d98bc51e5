/*
 * Runs CurrentUserService directly through onHandleIntent after the server's copy of the user has
 * changed. It checks that the stored user takes the server's name but keeps the phone number saved
 * on the device.
 */
package com.valravia.radiusandroid;

import com.valravia.radiusandroid.http.FactoryService;
import com.valravia.radiusandroid.models.RadiusUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class CurrentUserServiceTest extends AppTest {

    /** Job 15: the service stores the server's copy of the user and keeps the local phone number. */
    @Test
    public void storesTheServersCopyOfTheUser() throws Exception {
        RadiusUser user = signedIn(false);
        RadiusUser changed = new RadiusUser(user.getEmail(), null);
        changed.setName("Bea");
        changed.setLastName("Lopez");
        changed.setPhoneNumber("5550999");
        // The server now holds a new first name and phone number, while preferences still hold the
        // sign-in values.
        FactoryService.getRadiusService().updateUser(user.getId(), changed).execute();
        Robolectric.buildService(CurrentUserService.class).create().get().onHandleIntent(null);
        RadiusUser stored = PrefUtils.getUserFromPrefs(RuntimeEnvironment.getApplication());
        // The name comes from the server and the phone from the earlier sign-in, so copying the
        // whole server user fails this check.
        assertEquals("Bea 5550100", stored.getName() + " " + stored.getPhoneNumber());
    }
}
