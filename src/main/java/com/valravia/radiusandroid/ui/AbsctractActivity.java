/*
 * Base activity that checks whether any location provider is allowed, asks the user to turn
 * location on and fetches one network location fix for a callback. enableLocationServices shows a
 * dialog, whose callback onEnableLocationServices opens the system location settings. When the
 * user comes back, onActivityResult checks again and shows a toast if location is still off.
 * executeWithCurrentLocation registers a listener that passes the first fix to the callback and
 * then unregisters itself. It also offers a helper that hides the soft keyboard.
 */
package com.valravia.radiusandroid.ui;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.valravia.radiusandroid.adapter.GeneralAdapter;
import com.valravia.radiusandroid.ui.listener.OnLocationServiceListener;

public abstract class AbsctractActivity extends ActionBarActivity implements OnLocationServiceListener, EnableLocactionServiceDialogFragment.OnFragmentInteractionListener {

    protected static final int LOCATION_SERVICE_CODE = 10000;
    protected Location currentLocation;

    @Override
    public boolean isLocationServicesEnabled() {
        // The setting holds the allowed providers as text; null or an empty string means no
        // provider is on.
        String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if (provider != null && !provider.equals("")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void enableLocationServices() {
        EnableLocactionServiceDialogFragment dialog = EnableLocactionServiceDialogFragment.newInstance(this);
        FragmentManager fm = getSupportFragmentManager();
        // The fragment is shown with an empty tag, so later code cannot find it by tag.
        dialog.show(fm, "");
    }

    @Override
    public void onEnableLocationServices() {
        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Starting for a result makes onActivityResult run once the user leaves the settings
        // screen.
        startActivityForResult(myIntent, LOCATION_SERVICE_CODE);
    }

    @Override
    public void executeWithCurrentLocation(GeneralAdapter.CallBack callBack) {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        LocationListener locationListener = getLocationListener(locationManager, callBack);
        // A minimum time of 0 and a minimum distance of 0 deliver the first network fix as soon as
        // one is available; the listener removes itself after that fix.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This runs for any request code and checks the setting again, not the result code.
        if (!isLocationServicesEnabled()) {
            Log.d(AbsctractActivity.class.getSimpleName(), "EnableLocactionServices=False");
            Toast.makeText(this, "Location Services were not enabled", Toast.LENGTH_SHORT).show();
        }
    }

    private LocationListener getLocationListener(final LocationManager lManager, final GeneralAdapter.CallBack callback) {
        return new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // The listener is unregistered even when the callback is null, so each call to
                // executeWithCurrentLocation delivers at most one fix.
                if (callback != null) callback.execute(location);
                lManager.removeUpdates(this);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        };
    }

    public void hideKeyBoard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // hideSoftInputFromWindow needs the token of a window that has focus, which is why a
            // view is required; a null view does nothing.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }
}
