package com.valravia.radiusandroid.http;

import com.valravia.radiusandroid.models.Visit;

/**
 * Holds the showing in progress, if any.
 */
public class Radius {

    private static Visit currentVisit;

    public static Visit getCurrentVisit() {
        return currentVisit;
    }

    public static void setCurrentVisit(Visit visit) {
        currentVisit = visit;
    }
}
