/*
 * Serializable data class that Gson fills from server answers and also sends as a request body;
 * fields left null are omitted from that JSON, since the shared Gson does not serialize nulls.
 */
package com.valravia.radiusandroid.models;

import java.io.Serializable;
import java.util.Date;

/**
 * A Braintree subscription: what is sent to create one (a nonce, a saved card's token or a promo
 * code as discount) and what the server lists.
 */
public class BTSubscription implements Serializable {

    private String id;
    private int userId;
    private String planId;
    private String planName;
    private String firstName;
    private String lastName;
    private String discountId;
    private String paymentMethodNonce;
    private String paymentMethodToken;
    private String status;
    private String nextBillingDate;
    private Date expiredDate;

    /**
     * Only the nonce is set here; the other request fields come from the setters, and the rest
     * stay null until Gson fills them from a response.
     */
    public BTSubscription(String paymentMethodNonce) {
        this.paymentMethodNonce = paymentMethodNonce;
    }

    public boolean isActive() {
        // Exact, case-sensitive match: a null or differently cased status gives false.
        return "Active".equals(status);
    }

    public boolean isNextBillingDateNull() {
        return nextBillingDate == null;
    }

    public String getId() { return id; }
    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public void setPlanId(String planId) { this.planId = planId; }
    public String getPlanName() { return planName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public void setDiscountId(String discountId) { this.discountId = discountId; }
    public void setPaymentMethodToken(String paymentMethodToken) { this.paymentMethodToken = paymentMethodToken; }
    public String getStatus() { return status; }
    public String getNextBillingDate() { return nextBillingDate; }
    public Date getExpiredDate() { return expiredDate; }
}
