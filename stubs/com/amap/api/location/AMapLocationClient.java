// Stand-in for AMap's location SDK (com.amap.api.location), which no registry serves. A device stand-in:
// startLocation reports the device's last known location from Android's LocationManager to the listener
// (error code 0), or a location with a non-zero error code when the device has none. It keeps the
// clients not yet destroyed (on a device each holds the SDK's location service), for a run to read.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {

    /** No fix is known, or locating is not permitted. */
    static final int ERROR_NO_LOCATION = 1;

    private static final List<AMapLocationClient> live = new ArrayList<AMapLocationClient>();

    private final Context context;
    private AMapLocationListener listener;
    private AMapLocationClientOption option;

    public AMapLocationClient(Context context) {
        this.context = context;
        synchronized (live) {
            live.add(this);
        }
    }

    /** The number of clients made and not yet destroyed. */
    public static int liveClients() {
        synchronized (live) {
            return live.size();
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /** Releases the client: it reports nothing more. */
    public void onDestroy() {
        listener = null;
        synchronized (live) {
            live.remove(this);
        }
    }

    /**
     * This reports once, at once and on the calling thread. AMap's client reports later, from its
     * own locating.
     */
    public void startLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
        } catch (SecurityException e) {
            last = null;
        }
        AMapLocation result = new AMapLocation(last != null ? last : new Location(""), last != null ? 0 : ERROR_NO_LOCATION);
        if (last != null && Geocoder.isPresent()) {
            try {
                List<Address> places = new Geocoder(context).getFromLocation(last.getLatitude(), last.getLongitude(), 1);
                if (places != null && !places.isEmpty()) {
                    Address place = places.get(0);
                    result.setPlace(place.getLocality(), place.getAddressLine(0), place.getCountryName());
                }
            } catch (Exception e) {
                // no place names: the fix alone is reported
            }
        }
        if (listener != null) {
            listener.onLocationChanged(result);
        }
    }
}
