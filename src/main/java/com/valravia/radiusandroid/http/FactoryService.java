/*
 * Holds one Retrofit instance, replaced by each setBaseUrl call, and creates service proxies from
 * it; setBaseUrl must run first, or the getters dereference a null field.
 */
package com.valravia.radiusandroid.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services on the server address that the application sets from its settings.
 */
public class FactoryService {

    /**
     * Dates are parsed and written with this pattern, which has no time-zone part.
     */
    public static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

    private static Retrofit retrofit;

    public static void setBaseUrl(String baseUrl) {
        // Callbacks of enqueued calls are posted to the main looper, so onResponse and onFailure
        // can touch views directly.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(GSON))
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }

    public static RadiusService getRadiusService() {
        return retrofit.create(RadiusService.class);
    }

    public static BraintreeService getBraintreeService() {
        return retrofit.create(BraintreeService.class);
    }

    /**
     * The JSON object of an error body, such as {"status": "..."}.
     */
    public static JSONObject getObjectError(ResponseBody errorBody) throws IOException, JSONException {
        // string() reads the whole body and closes it, so an error body can be read this way only
        // once; text that is not a JSON object throws JSONException.
        return new JSONObject(errorBody.string());
    }
}
