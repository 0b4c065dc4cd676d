/*
 * A Robolectric test of two content observers that post a message to a handler when their URI
 * changes. The handler records each message as what=obj. After both URIs are notified and the main
 * looper is drained, exactly one message, what 3 with obj 0, must have arrived. The test name says
 * the unset Bluetooth setting posts nothing and the zero value posts zero.
 */
package com.priteren.rb.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The other observers' codes and values are run through DeviceScanActivityTest. */
@RunWith(RobolectricTestRunner.class)
public class ObserversTest {

    @Test
    public void missingSettingPostsNothingAndZeroValuePostsZero() {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        List<String> posted = new ArrayList<>();
        // The callback returns true from add, so the handler counts each message as handled.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> posted.add(msg.what + "=" + msg.obj));
        Uri bluetooth = Settings.Global.getUriFor(Settings.Global.BLUETOOTH_ON);
        Uri zero = Uri.parse("content://com.priteren.rb/zero");
        resolver.registerContentObserver(bluetooth, false, new BluetoothObserver(context, handler));
        resolver.registerContentObserver(zero, false, new ZeroValueObserver(context, handler));

        resolver.notifyChange(bluetooth, null);
        resolver.notifyChange(zero, null);
        // Observer callbacks and the posted messages run on the main looper, so idling runs all of
        // them before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[3=0]", posted.toString());
    }
}
