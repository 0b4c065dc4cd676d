/*
 * Hosts a preference screen for two alert ringtones and keeps each one's summary showing the
 * chosen sound's title. The activity adds AlertSettingsFragment to the settings container only on
 * a fresh start. The fragment loads its preferences from XML, reads the fallback ringtone name
 * from resources, and listens for changes to the two ringtone keys. On each change,
 * getRingtoneTitle looks the picked sound up through the content resolver and the result becomes
 * that preference's summary.
 */
package com.priteren.rb.activity;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import lib.common.base.utils.StringUtil;
import lib.android.common.util.inject.ViewId;
import lib.android.common.util.inject.ViewInjector;

import com.priteren.core.log.AppLog;
import com.priteren.rb.R;
import com.priteren.rb.activity.base.BaseActivity;

/**
 * 提醒设置
 */
public class AlertSetActivity extends BaseActivity {

    @ViewId(R.id.toolbar)
    private Toolbar toolbar;

    @ViewId(R.id.tv_title)
    private TextView titleText;


    /**
     * Set only when the activity starts without saved state; after recreation the restored
     * fragment is not assigned here, so this stays null.
     */
    AlertSettingsFragment settingsFragment;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showFragment(int containerId, Fragment fragment) {
        this.getFragmentManager()
                .beginTransaction()
                .replace(containerId, fragment)
                .commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alert_setting);

        // On recreation the fragment manager restores the fragment itself, so adding one again
        // would replace the restored fragment with a new one.
        if (savedInstanceState == null) {
            settingsFragment = new AlertSettingsFragment();
            showFragment(R.id.settings_container, settingsFragment);
        }

        ViewInjector.of(this).inject();

        setupToolbarRes(toolbar, R.string.title_alert_settings, true, titleText, true, R.color.primary_theme_light);
    }

    public static class AlertSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
        /**
         * Static, so shared by every instance of the fragment; it holds "default" until
         * loadDefaultRingtone overwrites it with the resource string in onCreate.
         */
        public static String defaultRingtone = "default";//从字符串资源读取
        private Context context;

        private void loadDefaultRingtone() {
            defaultRingtone = StringUtil.getResString(context, R.string.settings_default_ring);
        }

        /**
         * Maps a ringtone URI string to a display title. An empty string gives an empty title. A
         * query that returns a row gives that row's title column, and no row, a null cursor or any
         * exception gives defaultRingtone. The argument must not be null, since equals is called
         * on it.
         */
        public String getRingtoneTitle(String ringtoneUri) {
            if (ringtoneUri.equals("")) {
                return "";
            } else {
                Cursor cursor = null;
                try {
                    Uri uri = Uri.parse(ringtoneUri);
                    cursor = getActivity().getContentResolver().query(uri, new String[]{"title"}, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        return cursor.getString(0);
                    } else {
                        return defaultRingtone;
                    }
                } catch (Exception e) {
                    Log.e("AlertSettingsFragment", e.getLocalizedMessage());
                    return defaultRingtone;
                } finally {
                    // Closes the cursor on every path, including the returns inside try and catch.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.alert_setting_preferences);
            // context must be set before loadDefaultRingtone, which reads the resource through it.
            context = getActivity();
            loadDefaultRingtone();
            // Both keys must exist in alert_setting_preferences, or findPreference returns null
            // and this call throws.
            findPreference("ring_tone_pref1").setOnPreferenceChangeListener(this);
            findPreference("ring_tone_pref2").setOnPreferenceChangeListener(this);
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            AppLog.debug("onPreferenceChange called!");
            String preKey = preference.getKey();
            if (!TextUtils.isEmpty(preKey)) {
                switch (preKey) {
                    case "ring_tone_pref1":
                        AppLog.debug(preKey);
                        // The summary is only set here, when the value changes, not when the
                        // screen first opens.
                        preference.setSummary(getRingtoneTitle(newValue.toString()));

                        break;
                    case "ring_tone_pref2":
                        AppLog.debug(preKey);
                        preference.setSummary(getRingtoneTitle(newValue.toString()));
                        break;
                }
            }
            // Returning true lets the new value be stored; every key is accepted, including ones
            // not handled above.
            return true;
        }
    }
}
