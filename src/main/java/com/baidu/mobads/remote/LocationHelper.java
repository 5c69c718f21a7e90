/*
 * Registers with GPS in the constructor for updates at most once a second with no minimum
 * distance. Updates are delivered on the main looper, so callPage runs on the UI thread.
 * clearWatch unregisters it.
 */
package com.baidu.mobads.remote;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.mobads.remote.util.Logger;

/**
 * Watches the location for AR and hands each position to the page as "latitude,longitude".
 */
class LocationHelper implements LocationListener {
    private final AdContainer container;
    
    private final LocationManager locationManager;
    
    LocationHelper(final AdContainer container) {
        this.container = container;
        this.locationManager = (LocationManager)container.getContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0.0f, this, Looper.getMainLooper());
        }
        catch (SecurityException ex) {
            // Without location permission, the watch never starts and the page receives no
            // positions.
            Logger.debug("LocationHelper", ex);
        }
    }
    
    @Override
    public void onLocationChanged(final Location location) {
        // Latitude 1.5 and longitude 2.5 reach the page as adEvent("location","1.5,2.5").
        this.container.callPage("location", location.getLatitude() + "," + location.getLongitude());
    }
    
    void clearWatch() {
        this.locationManager.removeUpdates(this);
    }
}
