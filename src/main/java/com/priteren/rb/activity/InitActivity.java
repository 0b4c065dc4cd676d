/*
 * Launcher entry screen that closes a duplicate launch when the app's task is already running;
 * otherwise it sends the user on to the guide pages or the start screen.
 */
package com.priteren.rb.activity;

import android.content.Intent;
import android.os.Bundle;

import com.priteren.core.log.AppLog;
import com.priteren.rb.activity.base.BaseActivity;
import lib.android.common.util.ActivityUtils;
import lib.android.common.util.PrefUtil;

public class InitActivity extends BaseActivity {
	private static final String TAG = "InitActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        AppLog.debug(TAG,"InitActivity onCreate");
		// This must run before routing: once finish() has been called, isFinishing() is true and
		// no second screen opens on top of the existing task.
		finishIfDuplicateLaunch();
		if (isFinishing()) {
			return;
		}
		routeToStartPage();
	}
	private void finishIfDuplicateLaunch() {
		if (!isTaskRoot()) {
			AppLog.debug("app has already started!");
			Intent intent = getIntent();
			String action = intent.getAction();
			// Only a launcher MAIN intent on a non-root instance is closed; other intents still
			// route normally.
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
					&& action.equals(Intent.ACTION_MAIN)) {
				finish();
			}
		}
	}
	
	// The first launch opens the guide pages, later launches go straight to the start screen.
	private void routeToStartPage(){
        AppLog.debug("initStartPages called!");
        if(PrefUtil.getBoolean(appContext, "preference_is_first_login", true)){
            // The flag is cleared before leaving, so later launches take the else branch.
            PrefUtil.putBoolean(InitActivity.this, "preference_is_first_login", false);
            PrefUtil.putBoolean(appContext, "preference_is_first_login", false);
        	ActivityUtils.launchAndFinish(InitActivity.this, AppGuideIntro.class);
        }else{
        	ActivityUtils.launchAndFinish(InitActivity.this, StartActivity.class);
        }
	}
	
}
