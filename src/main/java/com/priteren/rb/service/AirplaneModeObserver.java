/*
 * Watches the airplane-mode setting and, on each change, reads its current integer value and posts
 * it to the supplied handler as message code 1. The same handler both delivers the change callback
 * and receives the message. If the setting cannot be read, the failure is only logged and no
 * message is sent.
 */
package com.priteren.rb.service;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import com.priteren.core.log.AppLog;

/**
 * 飞行模式监听
 */
public class AirplaneModeObserver extends ContentObserver {

    private Context context;
    private Handler handler;

    private static int messageWhat = 1;

    public AirplaneModeObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {

        try {
            int status;

            // Before API 17 the flag is kept in Settings.System; from API 17 on it is read from
            // Settings.Global.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                status = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON);
            } else {
                status = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON);
            }

            // The value travels as a boxed Integer in msg.obj, not in arg1, so the receiver must
            // read obj.
            handler.obtainMessage(messageWhat, status).sendToTarget();

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            AppLog.error(e, "SettingNotFoundException");
        }
    }
}
