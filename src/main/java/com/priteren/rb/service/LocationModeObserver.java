/*
 * Reacts to changes in the location settings by working out whether GPS-based location is on and
 * posting that as a boolean to the supplied handler with message code 4. Unlike the other
 * observers here, it always posts, falling back to false when the setting is missing.
 */
package com.priteren.rb.service;

import android.content.Context;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * 定位
 */
public class LocationModeObserver extends ContentObserver {

    private Context context;
    private Handler handler;

    private static int messageWhat = 4;

    public LocationModeObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        // When GPS is checked or unchecked, this method might be triggered.
        boolean status = false;

        // Before KitKat there is no LOCATION_MODE, so GPS is detected from the comma-separated
        // list of allowed providers.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            String allowedLocationProviders =
                    Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

            if (!TextUtils.isEmpty(allowedLocationProviders)) {
                // This is a substring test, so "network,gps" yields true, and a null or empty list
                // leaves status false.
                status = allowedLocationProviders.contains(LocationManager.GPS_PROVIDER);
            }
        }
        else
        {
            // A missing setting keeps 0, which equals LOCATION_MODE_OFF, so status becomes false.
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            // Battery-saving mode does not use GPS, so only high-accuracy and sensors-only modes
            // count as on.
            status = (locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) || (locationMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY);
        }

        // obj carries a boxed Boolean here, not an Integer as in the other observers.
        handler.obtainMessage(messageWhat, status).sendToTarget();
    }

}
