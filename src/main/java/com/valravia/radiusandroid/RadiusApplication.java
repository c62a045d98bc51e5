package com.valravia.radiusandroid;

import android.app.Application;

import com.parse.Parse;
import com.valravia.radiusandroid.http.FactoryService;
import com.valravia.radiusandroid.models.RadiusUser;

/**
 * Starts the app: restores the stored user and points the server services and Parse at the one
 * server setting.
 */
public class RadiusApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        String serverUrl = getString(R.string.server_url);
        FactoryService.setBaseUrl(serverUrl);
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(serverUrl + "parse/")
                .build());
        RadiusUser.setCurrentUser(PrefUtils.getUserFromPrefs(this));
    }
}
