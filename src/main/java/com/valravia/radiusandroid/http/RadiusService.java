/*
 * Retrofit interface on the base URL from FactoryService: lists and creates under a user take the
 * user id in the path, while updates and deletes of one resource take that resource's own id or
 * token.
 */
package com.valravia.radiusandroid.http;

import com.valravia.radiusandroid.models.CreditCard;
import com.valravia.radiusandroid.models.EmergencyContact;
import com.valravia.radiusandroid.models.RadiusUser;
import com.valravia.radiusandroid.models.Sighting;
import com.valravia.radiusandroid.models.Visit;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * The app's server: sign-in, profile, showings and their sightings, saved cards, emergency contacts.
 * An error answer carries {"status": "..."}.
 */
public interface RadiusService {

    @POST("login")
    Call<RadiusUser> login(@Body RadiusUser user);

    @GET("users/{id}")
    Call<RadiusUser> getUser(@Path("id") int userId);

    @PUT("users/{id}")
    Call<RadiusUser> updateUser(@Path("id") int userId, @Body RadiusUser user);

    /**
     * A visit is started by posting its first Sighting, so the starting location travels in the
     * body, not as separate parameters.
     */
    @POST("users/{id}/visits")
    Call<Visit> startVisit(@Path("id") int userId, @Body Sighting sighting);

    @PUT("visits/{id}/end")
    Call<Visit> endVisit(@Path("id") int visitId);

    @POST("visits/{id}/panic")
    Call<ResponseBody> panic(@Path("id") int visitId);

    /**
     * Each later fix is posted as a new sighting under the visit's id.
     */
    @POST("visits/{id}/sightings")
    Call<Sighting> heartBeat(@Path("id") int visitId, @Body Sighting sighting);

    @GET("users/{id}/credit_cards")
    Call<List<CreditCard>> listCreditCards(@Path("id") int userId);

    @POST("users/{id}/credit_cards")
    Call<CreditCard> createCreditCard(@Path("id") int userId, @Body CreditCard creditCard);

    /**
     * Cards are deleted by their token string, not by a numeric id.
     */
    @DELETE("credit_cards/{token}")
    Call<ResponseBody> deleteCreditCard(@Path("token") String token);

    @GET("users/{id}/emergency_contacts")
    Call<List<EmergencyContact>> listEmergencyContacts(@Path("id") int userId);

    @POST("users/{id}/emergency_contacts")
    Call<EmergencyContact> createEmergencyContact(@Path("id") int userId, @Body EmergencyContact contact);

    @PUT("emergency_contacts/{id}")
    Call<EmergencyContact> updateEmergencyContact(@Path("id") int contactId, @Body EmergencyContact contact);

    @DELETE("emergency_contacts/{id}")
    Call<ResponseBody> deleteEmergencyContact(@Path("id") int contactId);
}
