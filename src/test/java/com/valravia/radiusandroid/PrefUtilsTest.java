/*
 * Round-trips a user with every field set through PrefUtils, comparing toString outputs, then
 * checks the read-back after removal.
 */
package com.valravia.radiusandroid;

import android.content.Context;

import com.valravia.radiusandroid.models.RadiusUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class PrefUtilsTest extends AppTest {

    /** Rule: PrefUtils reads back each stored field; removal leaves id 0 and nulls. */
    @Test
    public void storesReadsAndRemovesTheUser() {
        Context context = RuntimeEnvironment.getApplication();
        RadiusUser user = new RadiusUser("ana@example.com", "secret");
        user.setId(5);
        user.setName("Ana");
        user.setLastName("Lopez");
        user.setPhoneNumber("5550100");
        user.setChangeDevice(true);
        PrefUtils.saveUserToPrefs(context, user);
        assertEquals(user.toString(), PrefUtils.getUserFromPrefs(context).toString());
        PrefUtils.removeUserFromPrefs(context);
        // A freshly built empty RadiusUser is the expected shape, so any field left behind by
        // removal shows up as a toString mismatch.
        assertEquals(new RadiusUser(null, null).toString(), PrefUtils.getUserFromPrefs(context).toString());
    }
}
