/*
 * Splash step that opens DeviceScanActivity 1500 ms after creation and finishes itself through
 * ActivityUtils. onDestroy removes the pending task, so a screen destroyed earlier never triggers
 * the jump.
 */
package com.priteren.rb.activity;

import android.os.Bundle;
import android.os.Handler;

import lib.android.common.util.ActivityUtils;

import com.priteren.rb.activity.base.BaseActivity;

public class StartActivity extends BaseActivity {
    Handler handler = new Handler();
    Runnable jumpTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.jumpTask = new Runnable() {
            @Override
            public void run() {
                ActivityUtils.launchAndFinish(StartActivity.this.context, DeviceScanActivity.class);
            }
        };
        this.handler.postDelayed(this.jumpTask, 1500L);
    }

    @Override
    protected void onDestroy() {
        this.handler.removeCallbacks(this.jumpTask);
        super.onDestroy();
    }
}
