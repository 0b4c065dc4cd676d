package com.priteren.rb.activity.base;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.priteren.rb.constants.AppConstants;
import com.priteren.rb.db.DatabaseHelper;

import java.io.File;
import java.util.Locale;

import lib.android.common.util.PrefUtil;

/**
 * Base of every screen: shared fields, the Volley queue (its requests are cancelled by tag when the
 * screen stops), the toolbar setup, the database helper and the stored language.
 */
public class BaseActivity extends AppCompatActivity {
    protected Context context = this;
    protected Context appContext;
    protected String tag = getClass().getSimpleName();
    protected String language;
    protected RequestQueue requestQueue;
    private DatabaseHelper databaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The stored language, when there is one, replaces the locale of this screen's resources.
        language = PrefUtil.getString(this, "preference_language", null);
        if (!TextUtils.isEmpty(language)) {
            Resources resources = getResources();
            Configuration config = resources.getConfiguration();
            config.locale = AppConstants.LANGUAGE_ENGLISH.equals(language) ? Locale.ENGLISH : Locale.SIMPLIFIED_CHINESE;
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
        requestQueue.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        requestQueue.cancelAll(tag);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setupToolbarRes(Toolbar toolbar, int title, boolean homeAsUp, TextView titleView, boolean lightBar, int colorRes) {
        setupToolbar(toolbar, getString(title), homeAsUp, titleView, lightBar, colorRes);
    }

    /**
     * Shows the title in titleView instead of the bar's own title, colours the bar and shows the
     * home arrow when homeAsUp is set.
     */
    protected void setupToolbar(Toolbar toolbar, String title, boolean homeAsUp, TextView titleView, boolean lightBar, int colorRes) {
        titleView.setText(title);
        toolbar.setBackgroundResource(colorRes);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /**
     * The system's locale, which the stored language does not change.
     */
    protected Locale getCurrentLocale() {
        return Resources.getSystem().getConfiguration().locale;
    }

    protected DatabaseHelper getDatabaseHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return databaseHelper;
    }
}
