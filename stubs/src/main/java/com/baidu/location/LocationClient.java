// Stand-in for the Baidu location SDK: on start() it reports the device's last known location from
// Android's LocationManager (the GPS provider, then network, then passive) as a BDLocation, with the
// address filled in from android.location.Geocoder on a background thread when asked for; listeners get
// it on the main thread. With a scan span of 1000 ms or more it reports again every span, until stop().
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Unlike the Baidu SDK, which works out a new position, it never asks LocationManager for an
 * update: every report, the repeated ones included, rereads the last known location, so the same
 * old fix can come back each span until some other app refreshes it.
 */
public class LocationClient {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable locateTask = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            locate();
            if (option.scanSpan >= 1000) {
                mainHandler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        mainHandler.post(locateTask);
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacks(locateTask);
    }

    private void locate() {
        final Location fix = lastKnownLocation();
        final BDLocation bdLocation = new BDLocation();
        if (fix == null) {
            bdLocation.locType = BDLocation.TypeCriteriaException;
            deliver(bdLocation);
            return;
        }
        // Every provider other than GPS, the passive one included, is reported as a network fix,
        // and TypeCacheLocation and TypeOffLineLocation never occur here, although the real SDK
        // can give them and this fix is always a cached one.
        bdLocation.locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        bdLocation.latitude = fix.getLatitude();
        bdLocation.longitude = fix.getLongitude();
        bdLocation.radius = fix.getAccuracy();
        bdLocation.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(fix.getTime()));
        if (!option.isNeedAddress || !Geocoder.isPresent()) {
            deliver(bdLocation);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<android.location.Address> addresses = new Geocoder(context, Locale.getDefault())
                            .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        android.location.Address address = addresses.get(0);
                        bdLocation.province = address.getAdminArea();
                        bdLocation.city = address.getLocality();
                        bdLocation.district = address.getSubLocality();
                        bdLocation.address = new Address(address.getThoroughfare(), address.getSubThoroughfare());
                    }
                } catch (IOException | IllegalArgumentException e) {
                    // no geocoding service: the fix goes out without an address
                }
                deliver(bdLocation);
            }
        }, "LocationClient").start();
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        List<String> providers = new ArrayList<>();
        if (option.openGps) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        providers.add(LocationManager.PASSIVE_PROVIDER);
        List<String> present = manager.getAllProviders();
        for (String provider : providers) {
            if (!present.contains(provider)) {
                continue;
            }
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (option.enableSimulateGps || !location.isFromMockProvider())) {
                    return location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no location permission or no such provider: try the next one
            }
        }
        return null;
    }

    private void deliver(final BDLocation location) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
