/*
 * Start screen with two buttons and a 1500 ms timer that otherwise opens DeviceHisActivity and
 * finishes this screen. The jump button cancels the timer and goes there at once. The go button
 * cancels it and opens LoginActivity with an isFromStart extra while this screen stays. onDestroy
 * also removes the task, so no jump happens after the screen is gone.
 */
package com.priteren.rb.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatButton;
import android.view.View;

import lib.android.common.util.ActivityUtils;
import lib.android.common.util.inject.ViewId;
import lib.android.common.util.inject.ViewInjector;

import com.priteren.rb.R;
import com.priteren.rb.activity.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class StartActivityOld extends BaseActivity implements View.OnClickListener {
    Handler handler = new Handler();
    Runnable jumpTask;
    @ViewId(R.id.button_go)
    private AppCompatButton buttonGo;
    @ViewId(R.id.button_jump)
    private AppCompatButton buttonJump;

    /**
     * The timer starts as soon as the views are wired, so a user who presses nothing is moved on
     * after 1500 ms.
     */
    private void initViews() {
        this.buttonGo.setOnClickListener(this);
        this.buttonJump.setOnClickListener(this);
        this.jumpTask = new Runnable() {
            @Override
            public void run() {
                ActivityUtils.launchAndFinish(StartActivityOld.this.context, DeviceHisActivity.class);
            }
        };
        this.handler.postDelayed(this.jumpTask, 1500L);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_go: {
                Map<String, Object> map = new HashMap<>();
                map.put("isFromStart", Boolean.TRUE);
                // Login opens over this screen, so the pending timer must not finish it.
                this.handler.removeCallbacks(this.jumpTask);
                ActivityUtils.launchWithExtras(this, LoginActivity.class, map);
                break;
            }
            case R.id.button_jump:
                // Cancelled here too, since finishing is not immediate and the timer could
                // otherwise fire before onDestroy runs.
                this.handler.removeCallbacks(this.jumpTask);
                ActivityUtils.launchAndFinish(this, DeviceHisActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        ViewInjector.of(this).inject();
        initViews();
    }

    @Override
    protected void onDestroy() {
        this.handler.removeCallbacks(this.jumpTask);
        super.onDestroy();
    }
}
