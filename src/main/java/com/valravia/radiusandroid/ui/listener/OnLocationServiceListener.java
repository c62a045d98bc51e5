/*
 * Declares host operations to check or enable location services and to run a
 * GeneralAdapter.CallBack with the current location.
 */
package com.valravia.radiusandroid.ui.listener;

import com.valravia.radiusandroid.adapter.GeneralAdapter;

public interface OnLocationServiceListener {

    boolean isLocationServicesEnabled();

    void onEnableLocationServices();

    void executeWithCurrentLocation(GeneralAdapter.CallBack callBack);

    void enableLocationServices();
}
