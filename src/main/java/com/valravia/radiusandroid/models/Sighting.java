/*
 * Built on the device from a Location and posted to the server; only the visit id and coordinates
 * are set, so id stays 0 here.
 */
package com.valravia.radiusandroid.models;

import android.location.Location;

/**
 * One location of the agent during a visit.
 */
public class Sighting {

    private int id;
    private int visitId;
    private double latitude;
    private double longitude;

    public static Sighting location_factory(int visitId, Location location) {
        Sighting sighting = new Sighting();
        sighting.visitId = visitId;
        // Altitude, accuracy and time of the Location are not kept.
        sighting.latitude = location.getLatitude();
        sighting.longitude = location.getLongitude();
        return sighting;
    }

    @Override
    public String toString() {
        return "Sighting{id=" + id + ", visitId=" + visitId + ", latitude=" + latitude + ", longitude=" + longitude + "}";
    }
}
