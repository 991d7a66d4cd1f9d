// Stand-in for the Baidu map SDK: reverse geocoding through Android's android.location.Geocoder, run on
// a background thread; the answer goes to the listener on the main thread. Needs the context given to
// SDKInitializer.initialize.
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeoCoder {

    private static final int MAX_RESULTS = 5;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    /** Releases the coder: a lookup still running reports to no one. */
    public void destroy() {
        listener = null;
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Starts the lookup; the listener (which may be set after this call) gets the result later. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng location = option.location;
        final Context context = BMapManager.getContext();
        if (location == null || context == null) {
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<PoiInfo> poiList = new ArrayList<>();
                if (Geocoder.isPresent()) {
                    try {
                        List<Address> addresses = new Geocoder(context, Locale.getDefault())
                                .getFromLocation(location.latitude, location.longitude, MAX_RESULTS);
                        if (addresses != null) {
                            for (Address address : addresses) {
                                PoiInfo poiInfo = new PoiInfo();
                                poiInfo.name = address.getMaxAddressLineIndex() >= 0
                                        ? address.getAddressLine(0) : address.getFeatureName();
                                poiList.add(poiInfo);
                            }
                        }
                    } catch (IOException | IllegalArgumentException e) {
                        // no geocoding service or a bad location: no places
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(poiList));
                        }
                    }
                });
            }
        }, "GeoCoder").start();
        return true;
    }
}
