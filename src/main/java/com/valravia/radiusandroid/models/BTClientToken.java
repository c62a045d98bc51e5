package com.valravia.radiusandroid.models;

/**
 * A Braintree client token, which sets up the Braintree SDK for one payment.
 */
public class BTClientToken {

    private String token;

    public String getToken() { return token; }
}
