/*
 * Retrofit interface whose paths are resolved against the base URL set in FactoryService; each
 * method only builds a Call, which the caller runs with execute or enqueue.
 */
package com.valravia.radiusandroid.http;

import com.valravia.radiusandroid.models.BTClientToken;
import com.valravia.radiusandroid.models.BTSubscription;
import com.valravia.radiusandroid.models.BillingPlan;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Billing through the app's server: plans, client tokens and subscriptions. A refused subscription
 * answers with an error body that carries {"status": "..."}.
 */
public interface BraintreeService {

    @GET("braintree/plans")
    Call<List<BillingPlan>> getBillingPlans();

    @GET("braintree/client_token")
    Call<BTClientToken> getClientToken();

    @POST("braintree/subscriptions")
    Call<BTSubscription> createSubscription(@Body BTSubscription subscription);

    /**
     * Subscriptions are listed by numeric user id, while deleting one also needs the
     * subscription's string id as the server returned it.
     */
    @GET("users/{id}/subscriptions")
    Call<List<BTSubscription>> getSubscriptions(@Path("id") int userId);

    /**
     * The answer is kept as a raw ResponseBody, not parsed into a model.
     */
    @DELETE("users/{id}/subscriptions/{subscriptionId}")
    Call<ResponseBody> deleteSubscription(@Path("id") int userId, @Path("subscriptionId") String subscriptionId);
}
