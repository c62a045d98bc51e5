/*
 * Runs MainActivity's showing flows against StubServer: starting a showing, heartbeats from
 * LocationService and from the activity, ending, panic, and the settings and logout paths. open
 * signs a user in and enables the network provider. For a restored showing it also grants location
 * permissions and writes a visit, already started on the server, into MainActivity.VISIT_FILE
 * before the activity is built. fix makes network locations at a chosen latitude and the current
 * time, and click drains the main looper before and after a tap. visit returns the single visit
 * StubServer holds for the user. user and activity are replaced on every call to open.
 */
package com.valravia.radiusandroid.ui;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valravia.radiusandroid.AppTest;
import com.valravia.radiusandroid.ContextUtils;
import com.valravia.radiusandroid.LocationService;
import com.valravia.radiusandroid.PrefUtils;
import com.valravia.radiusandroid.R;
import com.valravia.radiusandroid.http.FactoryService;
import com.valravia.radiusandroid.http.Radius;
import com.valravia.radiusandroid.models.EmergencyContact;
import com.valravia.radiusandroid.models.RadiusUser;
import com.valravia.radiusandroid.models.Sighting;
import com.valravia.radiusandroid.models.Visit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.StubServer;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ShowingsTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * FactoryService.GSON lets the tests write and read VISIT_FILE with the same Gson the HTTP
     * layer uses.
     */
    private final ContextUtils files = new ContextUtils(app, FactoryService.GSON);
    private RadiusUser user;
    private MainActivity activity;

    /**
     * subscribed is passed to signedIn; showing decides whether a running visit already exists
     * when MainActivity starts.
     */
    private void open(boolean subscribed, boolean showing) throws Exception {
        user = signedIn(subscribed);
        // The network provider is enabled in every case, and fix only makes locations from that
        // provider.
        shadowOf(locations()).setProviderEnabled(NETWORK_PROVIDER, true);
        if (showing) {
            // Permissions are granted here only for a restored showing; startShowing grants them
            // itself partway through.
            shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
            // The visit is started through the Radius service with a sighting from fix(1), so the
            // visit starts with one sighting at latitude 1.
            files.writeFile(MainActivity.VISIT_FILE, FactoryService.getRadiusService().startVisit(user.getId(), Sighting.location_factory(0, fix(1))).execute().body());
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until RadiusUser.getCurrentUser() is no longer the same object signedIn returned.
        await(() -> RadiusUser.getCurrentUser() != user);
        // Clearing the started services means later getNextStartedService checks see only services
        // started after open.
        shadowOf(app).clearStartedServices();
    }

    private static Location fix(double latitude) {
        Location location = new Location(NETWORK_PROVIDER);
        location.setLatitude(latitude);
        // Longitude stays at -3 and only the latitude varies, so each sighting is told apart by
        // its latitude.
        location.setLongitude(-3);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private LocationManager locations() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Idling on both sides lets pending work settle before the tap and lets the click's posted
     * work run after it.
     */
    private void click(int id) {
        idle();
        activity.findViewById(id).performClick();
        idle();
    }

    private void idle() {
        shadowOf(activity.getMainLooper()).idle();
    }

    private JsonObject visit() {
        JsonArray visits = StubServer.visits(user.getId());
        // Exactly one visit is asserted, so every caller relies on the user having at most one
        // visit.
        assertEquals(1, visits.size());
        return visits.get(0).getAsJsonObject();
    }

    /** Job 5: starting a showing needs a subscription, then the location permission, location on and a fix. */
    @Test
    public void startShowing() throws Exception {
        // An unsubscribed user with no showing must get the subscription message and create no
        // visit.
        open(false, false);
        click(R.id.cancel_btn);
        click(R.id.showing_btn);
        assertEquals(app.getString(R.string.subscription_not_active_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(0, StubServer.visits(user.getId()).size());
        // A second open builds a fresh activity for a new, subscribed user, and the later checks
        // use that user's id.
        open(true, false);
        click(R.id.showing_btn);
        // The showing button asks for permission with request code 225 instead of starting a
        // visit.
        assertEquals(225, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A fix that arrives before the grant must still leave the visit count at 0.
        shadowOf(locations()).simulateLocation(fix(39));
        idle();
        assertEquals(0, StubServer.visits(user.getId()).size());
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // The grant is reported by calling the callback directly with the same code 225 and both
        // permissions marked granted.
        activity.onRequestPermissionsResult(225, new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        shadowOf(locations()).simulateLocation(fix(40.5));
        await(() -> Radius.getCurrentVisit() != null);
        // The first sighting carries the latitude of the fix sent after the grant, 40.5, compared
        // with zero tolerance.
        assertEquals(40.5, visit().getAsJsonArray("sightings").get(0).getAsJsonObject().get("latitude").getAsDouble(), 0);
        assertNotNull(files.readModelForFile(MainActivity.VISIT_FILE, Visit.class));
        // After open cleared the list, the next started service must be LocationService.
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** Job 6: a fix that LocationService gets during a showing becomes a sighting on the server. */
    @Test
    public void heartbeat() throws Exception {
        open(true, true);
        // The service is only created; the fix below must still reach the server as a sighting.
        Robolectric.buildService(LocationService.class).create();
        shadowOf(locations()).simulateLocation(fix(41.5));
        // More than one sighting is awaited because open already left the fix(1) sighting at index
        // 0, so the new one is index 1.
        await(() -> visit().getAsJsonArray("sightings").size() > 1);
        assertEquals(41.5, visit().getAsJsonArray("sightings").get(1).getAsJsonObject().get("latitude").getAsDouble(), 0);
    }

    /** Rule: the one running heartbeat task drops a second fix that comes while it runs. */
    @Test
    public void heartbeatWhileOneRuns() throws Exception {
        open(true, true);
        // Two heartbeats are fired back to back, so the second one arrives while the first one's
        // task is still running.
        activity.heartbeat(fix(2));
        activity.heartbeat(fix(3));
        await(() -> visit().getAsJsonArray("sightings").size() > 1);
        // The pause gives a second sighting time to reach the server before the final count.
        Thread.sleep(500);
        idle();
        // 2 counts the sighting from open plus the first heartbeat's; a third would mean fix(3)
        // was not dropped.
        assertEquals(2, visit().getAsJsonArray("sightings").size());
    }

    /** Job 7: ending the restored showing ends it on the server, clears it and its file, stops LocationService. */
    @Test
    public void endShowing() throws Exception {
        open(true, true);
        assertNotNull(Radius.getCurrentVisit());
        // With a showing running, the same showing button ends it.
        click(R.id.showing_btn);
        await(() -> Radius.getCurrentVisit() == null);
        assertTrue(visit().has("endedAt"));
        assertNull(files.readModelForFile(MainActivity.VISIT_FILE, Visit.class));
        // Stopped services are checked separately from started ones, so the stop is seen even
        // though open cleared the started list.
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** Job 8: panic lists the contacts and sends help for the visit with their snapshot; the showing goes on. */
    @Test
    public void panic() throws Exception {
        open(true, true);
        EmergencyContact contact = new EmergencyContact();
        contact.setName("Eva");
        contact.setLastName("Ruiz");
        // The contact is created directly on the server before the panic, so the panic dialog must
        // load it.
        FactoryService.getRadiusService().createEmergencyContact(user.getId(), contact).execute();
        click(R.id.panic_btn);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The list count is awaited until the one contact appears, instead of being read at once.
        await(() -> dialog.getListView().getCount() == 1);
        // A list item shows the name and last name joined by a space.
        assertEquals("Eva Ruiz", dialog.getListView().getItemAtPosition(0));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> visit().getAsJsonArray("panics").size() == 1);
        // The panic record holds a copy of the user's contacts taken at panic time, so its first
        // entry is the contact created above.
        assertEquals("Eva", visit().getAsJsonArray("panics").get(0).getAsJsonObject().getAsJsonArray("contacts").get(0).getAsJsonObject().get("name").getAsString());
        assertNotNull(Radius.getCurrentVisit());
    }

    /** Job 9: each settings option opens its screen, logout forgets the user and visit, back twice exits. */
    @Test
    public void settings() throws Exception {
        open(true, true);
        // Index 0 opens an activity, while indexes 1 and 2 replace the fragment in R.id.container;
        // the loop checks each by that difference.
        Class<?>[] screens = {UsersActivity.class, SubscriptionsFragment.class, PaymentMethodsFragment.class};
        for (int i = 0; i < 3; i++) {
            click(R.id.settings_btn);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
            idle();
            if (i == 0) assertEquals(screens[0].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            else assertEquals(screens[i], activity.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
            // One back press only shows the exit toast; waiting 2 seconds makes the next loop's
            // press count as a first press again.
            activity.onBackPressed();
            assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        // Three single presses spaced 2 seconds apart must leave the activity running.
        assertFalse(activity.isFinishing());
        click(R.id.logout_btn);
        // After logout the prefs hold a user whose id is 0.
        assertEquals(0, PrefUtils.getUserFromPrefs(app).getId());
        assertNull(Radius.getCurrentVisit());
        assertNull(files.readModelForFile(MainActivity.VISIT_FILE, Visit.class));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Two presses with no idle between them fall inside the toast window, so the second one
        // finishes the activity.
        activity.onBackPressed();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
