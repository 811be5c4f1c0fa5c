/*
 * Turns one device location into a city name and delivers it to every registered OnCityListener.
 * start first tries the last known fix of each enabled provider and notifies at once. Otherwise it
 * asks the network provider, or GPS if the network provider is off, for updates on the main
 * looper, and the first update stops them and notifies. The started flag keeps start from
 * requesting twice and stop from removing updates never requested. The latest non-null city is
 * cached for getCity().
 */
package com.ralnelor.cheche.android.baidu;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 定位服务：用系统的 LocationManager 取得位置，再用 Geocoder 反查出所在城市（如“北京市”）。
 * 由 CheCheApplication 创建，全局一个。
 * 用法：registerListener 注册监听，start 开始定位，得到城市后回调 onReceiveCity，用完 stop。
 */
public class LocationService {

    /**
     * 定位结果回调，city 为城市名，定位或反查失败时为 null
     */
    public interface OnCityListener {
        void onReceiveCity(String city);
    }

    private LocationManager locationManager;
    private Geocoder geocoder;
    /**
     * Listeners are notified in registration order. registerListener rejects null and duplicates
     * and returns false for them.
     */
    private List<OnCityListener> listeners = new ArrayList<OnCityListener>();
    private boolean started = false;
    private String city;

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // 只要一次定位结果
            stop();
            // stop runs before notifying, so a listener that calls start again gets a new request
            // instead of the early return on started.
            notifyCity(getCity(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationService(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(context, Locale.CHINA);
    }

    public boolean registerListener(OnCityListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            return true;
        }
        return false;
    }

    public void unregisterListener(OnCityListener listener) {
        listeners.remove(listener);
    }

    /**
     * 开始定位：有最近的位置就直接用，否则向网络或 GPS 定位请求一次位置。
     * 没有可用的定位方式或没有定位权限时回调 null。
     */
    public void start() {
        if (started) {
            return;
        }
        try {
            // getProviders(true) lists only enabled providers. The first one with a cached fix
            // wins, and started stays false because no request is made.
            for (String provider : locationManager.getProviders(true)) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) {
                    // Returns after the first cached fix even if reverse geocoding gives null.
                    // Listeners then get null and the cached city is left unchanged.
                    notifyCity(getCity(last));
                    return;
                }
            }
            String provider = null;
            // The network provider is tried before GPS.
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            }
            if (provider == null) {
                notifyCity(null);
                return;
            }
            started = true;
            // A zero minimum time and distance ask for every update, but the listener stops after
            // the first, so only one fix is used. The main looper makes onLocationChanged run on
            // the UI thread whatever thread called start.
            locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            // 用户没有授予定位权限
            e.printStackTrace();
            // Cleared so a later start can try again, whether the exception came before or after
            // started was set.
            started = false;
            notifyCity(null);
        }
    }

    public void stop() {
        if (started) {
            started = false;
            // Only removes the listener when a request is active, as recorded by started.
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * 最近一次得到的城市，还没有时为 null
     */
    public String getCity() {
        return city;
    }

    /**
     * 由经纬度反查城市。直辖市没有 locality 时用省级名称（如“北京市”）。
     */
    private String getCity(Location location) {
        // With no geocoder backend on the device, no city can be found and listeners get null.
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            Address address = addresses.get(0);
            if (address.getLocality() != null) {
                return address.getLocality();
            }
            // The admin area may be null too, so listeners can still receive null here.
            return address.getAdminArea();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void notifyCity(String city) {
        // A failed lookup does not wipe out the last good city.
        if (city != null) {
            this.city = city;
        }
        // Iterating over a copy lets a listener unregister itself, or register another, during its
        // callback without a ConcurrentModificationException.
        for (OnCityListener listener : new ArrayList<OnCityListener>(listeners)) {
            listener.onReceiveCity(city);
        }
    }
}
