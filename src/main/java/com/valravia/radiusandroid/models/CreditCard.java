package com.valravia.radiusandroid.models;

import java.io.Serializable;

/**
 * A saved card as the server lists it, or a new card to save from a Braintree nonce.
 */
public class CreditCard implements Serializable {

    /**
     * The "add a new card" row: the adapters show its nonce field as the label.
     */
    public static final CreditCard CREDIT_CARD_DEFAULT = CreateFactory("Add a new card");

    private String token;
    private String last_four;
    private String imageUrl;
    private String paymentMethodNonce;

    public static CreditCard CreateFactory(String paymentMethodNonce) {
        CreditCard creditCard = new CreditCard();
        creditCard.paymentMethodNonce = paymentMethodNonce;
        return creditCard;
    }

    public String getToken() { return token; }
    public String getLast_four() { return last_four; }
    public String getImageUrl() { return imageUrl; }
    public String getPaymentMethodNonce() { return paymentMethodNonce; }
}
