/*
 * Robolectric tests of the launch path. A MAIN/LAUNCHER intent goes to InitActivity, which must
 * finish and start either the guide or the start screen, and the start screen forwards to the scan
 * screen after a delay. The first test relies on its order of calls: the first launch writes the
 * first-login preference that the second launch reads. The other tests check that leaving the
 * splash early, or a launcher start that is not the task root, starts nothing.
 */
package com.priteren.rb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Runs InitActivity through create, start and resume, requires it to be finishing, and returns
     * the class name of the one activity it started; a NullPointerException here means nothing was
     * started.
     */
    private static String launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        InitActivity init = Robolectric.buildActivity(InitActivity.class, launcher).setup().get();
        assertTrue(init.isFinishing());
        return shadowOf(init).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstLaunchShowsGuideOnceThenStartScreenMovesOnToScan() {
        // Robolectric clears preferences between tests, so this first launch sees a first login
        // and opens the guide.
        assertEquals(AppGuideIntro.class.getName(), launch());
        // The default of true means the assertion passes only if the launch actually wrote false
        // under this key.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(
                org.robolectric.RuntimeEnvironment.getApplication()).getBoolean("preference_is_first_login", true));
        assertEquals(StartActivity.class.getName(), launch());

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Idling 1400 ms and then 100 ms more brackets the delay: nothing has started at 1400 ms,
        // the scan screen has started by 1500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(start).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(DeviceScanActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void splashLeftWithBackOpensNothing() {
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        start.get().onBackPressed();
        start.pause().stop().destroy();
        // Idling past 1500 ms would fire a delayed start still pending, so a null here shows back
        // plus destroy stopped it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(start.get()).getNextStartedActivity());
    }

    @Test
    public void duplicateLauncherStartClosesAndOpensNothing() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<InitActivity> controller = Robolectric.buildActivity(InitActivity.class, launcher);
        // Set before setup so the flag is already false when onCreate runs.
        shadowOf(controller.get()).setIsTaskRoot(false);
        InitActivity init = controller.setup().get();
        assertTrue(init.isFinishing());
        assertNull(shadowOf(init).getNextStartedActivity());
    }
}
