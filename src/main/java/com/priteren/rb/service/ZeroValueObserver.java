/*
 * Posts message code 3 with a boxed Integer 0 to the supplied handler on every observed change,
 * without reading any setting. The context argument is accepted but not kept.
 */
package com.priteren.rb.service;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.priteren.core.log.AppLog;

/**
 * 归零
 */
public class ZeroValueObserver extends ContentObserver {

    private Handler handler;

    private static int messageWhat = 3;

    public ZeroValueObserver(Context context, Handler handler) {
        super(handler);
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {

        try {
            handler.obtainMessage(messageWhat, 0).sendToTarget();

        } catch (Exception e) {
            e.printStackTrace();
            AppLog.error(e, "SettingNotFoundException");
        }
    }

}
