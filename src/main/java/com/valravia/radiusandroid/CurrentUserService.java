package com.valravia.radiusandroid;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.valravia.radiusandroid.http.FactoryService;
import com.valravia.radiusandroid.models.RadiusUser;

import retrofit2.Response;

/**
 * Reloads the current user from the server off the main thread and stores it, keeping the local
 * promo code and phone number; stops itself when done.
 */
public class CurrentUserService extends IntentService {

    static final String TAG = "CurrentUserService";

    public CurrentUserService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        RadiusUser user = RadiusUser.getCurrentUser();
        try {
            Response<RadiusUser> response = FactoryService.getRadiusService().getUser(user.getId()).execute();
            if (response.isSuccessful()) {
                RadiusUser radiusUser = response.body();
                radiusUser.setPromoCode(user.getPromoCode());
                radiusUser.setPhoneNumber(user.getPhoneNumber());
                RadiusUser.setCurrentUser(radiusUser);
                PrefUtils.saveUserToPrefs(this, radiusUser);
                Log.d(TAG, "stored " + radiusUser);
            }
        } catch (Exception e) {
            Log.d(TAG, "could not load the user");
        }
    }
}
