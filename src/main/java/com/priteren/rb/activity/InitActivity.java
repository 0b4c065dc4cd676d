package com.priteren.rb.activity;

import android.content.Intent;
import android.os.Bundle;

import com.priteren.core.log.AppLogger;
import com.priteren.rb.activity.base.BaseActivity;
import com.priteren.rb.utils.ActivityNavigator;
import com.priteren.rb.utils.PreferenceHelper;

public class InitActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        AppLogger.logWithTag(TAG,"InitActivity onCreate");
		finishIfDuplicateLaunch();

		routeToStartPage();
	}
	private void finishIfDuplicateLaunch() {
		// Not being task root means the app is already running; only a launcher MAIN intent counts
		// as a duplicate and is finished.
		if (!isTaskRoot()) {
			AppLogger.logMessage("app has already started!");
			Intent intent = getIntent();
			String action = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
					&& action.equals(Intent.ACTION_MAIN)) {
				finish();
			}
		}
	}
	
	// The first launch opens the guide pages, later launches go straight to the start screen.
	private void routeToStartPage(){
        AppLogger.logFormatted("initStartPages called!");
        // A missing flag reads as true, so a fresh install counts as first launch; clearing it
        // first shows the guide once.
        if(PreferenceHelper.getBoolean(appContext, "preference_is_first_login", true)){
            PreferenceHelper.putBoolean(InitActivity.this, "preference_is_first_login", false);
            PreferenceHelper.putBoolean(appContext, "preference_is_first_login", false);
        	ActivityNavigator.launch(InitActivity.this, AppGuideIntro.class);
        }else{
        	ActivityNavigator.launch(InitActivity.this, StartActivity.class);
        }
	}
	
}
