package com.valravia.radiusandroid.models;

import java.io.Serializable;

/**
 * A plan that can be subscribed to; the price shown is the price less the discount.
 */
public class BillingPlan implements Serializable {

    private String id;
    private String name;
    private double price;
    private double discount;

    public double numberPriceWithDiscount() {
        return price - discount;
    }

    public String getId() { return id; }
    public String getName() { return name; }
}
