/*
 * Robolectric tests of the saved-jobs screens: listing, reload on return, adding, editing, and
 * deleting after long press or a swipe menu. Before each test, a fresh ORMLite helper is installed
 * and its dao inserts rows through job(). The screens under test then read those rows. Each screen
 * is started through start(), which records it so @After can destroy it before releasing the
 * helper. controller always holds the last started screen, which is the one lifecycle steps in a
 * test act on.
 */
package com.priteren.rb.jobsettings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.priteren.rb.R;
import com.priteren.rb.db.DatabaseHelper;
import com.priteren.rb.jobsettings.model.JobSettingsModel;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SavedJobsActivityTest {
    /**
     * Dao on the helper opened before each test, used both to seed rows and to check what the
     * screens wrote.
     */
    private Dao<JobSettingsModel, Integer> dao;
    private ActivityController<?> controller;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void openDatabase() throws Exception {
        // The helper is static: one that an earlier test's open screen still holds keeps that test's database.
        OpenHelperManager.setHelper(null);
        dao = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class)
                .getDao(JobSettingsModel.class);
    }

    @After
    public void closeDatabase() {
        for (ActivityController<?> screen : started) {
            // Destroying the screens first lets them give up the helper before the test's own
            // reference is released.
            screen.pause().stop().destroy();
        }
        OpenHelperManager.releaseHelper();
    }

    /**
     * Derives every field from the name so rows can be told apart. createTime is in seconds, as
     * the display and add tests show.
     */
    private JobSettingsModel job(String name, long createTime) throws Exception {
        JobSettingsModel job = new JobSettingsModel();
        job.setJobName(name);
        job.setCustomer(name + " customer");
        job.setDispatch(name + " dispatch");
        job.setPurchaseOrder(name + " po");
        job.setNotes(name + " notes");
        job.setCreateTime(createTime);
        dao.create(job);
        return job;
    }

    private SavedJobsActivity savedJobs() {
        return (SavedJobsActivity) start(Robolectric.buildActivity(SavedJobsActivity.class));
    }

    private Object start(ActivityController<?> screen) {
        started.add(screen);
        // setup runs create, start and resume; the controller is kept for later pause, stop and
        // restart calls.
        controller = screen.setup();
        return controller.get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now, with meta state 0.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Confirms the latest dialog, then idles so the list can reload. It checks the toast, that the
     * row is gone from the table, and that one row with the expected name is left.
     */
    private void confirmDeletes(ViewGroup list, JobSettingsModel gone, String left) throws Exception {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Job deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(null, dao.queryForId(gone.getId()));
        assertEquals(1, ((ListView) list).getCount());
        assertEquals(left, text(list.getChildAt(0), R.id.tv_job_name));
    }

    @Test
    public void listsJobsNewestFirstAndReloadsOnReturn() throws Exception {
        job("old", 90);
        // 1500000000 seconds must display as the date of 1500000000000 ms, and the larger time
        // must sort first.
        job("new", 1500000000);
        ViewGroup list = savedJobs().findViewById(R.id.lv_saved_jobs);
        View row = list.getChildAt(0);
        assertEquals("new", text(row, R.id.tv_job_name));
        assertEquals("new customer", text(row, R.id.tv_customer));
        assertEquals("new dispatch", text(row, R.id.tv_dispatch));
        assertEquals("new po", text(row, R.id.tv_purchase_order));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1500000000000L)),
                text(row, R.id.tv_create_time));
        assertEquals("old", text(list.getChildAt(1), R.id.tv_job_name));

        // A job added while the screen is stopped must show after restart and resume, which means
        // the list is reloaded on return, not only in onCreate.
        controller.pause().stop();
        job("newest", 1600000000);
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((ListView) list).getCount());
        assertEquals("newest", text(list.getChildAt(0), R.id.tv_job_name));
    }

    @Test
    public void addMenuOpensAddScreen() {
        SavedJobsActivity activity = savedJobs();
        shadowOf(activity).clickMenuItem(R.id.menu_add);
        assertEquals(AddJobsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingJobOpensEditorWhichSavesToSameRow() throws Exception {
        JobSettingsModel stored = job("pump", 90);
        SavedJobsActivity activity = savedJobs();
        ListView list = activity.findViewById(R.id.lv_saved_jobs);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditJobsActivity.class.getName(), intent.getComponent().getClassName());

        EditJobsActivity edit = (EditJobsActivity) start(Robolectric.buildActivity(EditJobsActivity.class, intent));
        assertEquals("pump customer", ((EditText) edit.findViewById(R.id.et_customer)).getText().toString());
        assertEquals("pump notes", ((EditText) edit.findViewById(R.id.et_notes)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_job_name)).setText(" valve ");
        ((EditText) edit.findViewById(R.id.et_dispatch)).setText("D-7");
        // Saving trims the name, keeps untouched fields and createTime 90, and a count of 1 shows
        // the row was updated, not added.
        shadowOf(edit).clickMenuItem(R.id.menu_save);
        assertEquals("Job saved", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        JobSettingsModel saved = dao.queryForId(stored.getId());
        assertEquals("valve", saved.getJobName());
        assertEquals("D-7", saved.getDispatch());
        assertEquals("pump po", saved.getPurchaseOrder());
        assertEquals(90, saved.getCreateTime());
        assertEquals(1, dao.countOf());
    }

    @Test
    public void addScreenRefusesEmptyNameThenStoresJobWithTimeInSeconds() throws Exception {
        AddJobsActivity add = (AddJobsActivity) start(Robolectric.buildActivity(AddJobsActivity.class));
        ((EditText) add.findViewById(R.id.et_job_name)).setText("  ");
        // A name of only spaces counts as empty: toast, no finish, no row.
        shadowOf(add).clickMenuItem(R.id.menu_save);
        assertEquals("The job name cannot be empty", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(0, dao.countOf());

        ((EditText) add.findViewById(R.id.et_job_name)).setText("compressor");
        ((EditText) add.findViewById(R.id.et_customer)).setText("ACME ");
        // Seconds taken before and after the save bracket the stored createTime, which must
        // therefore be in seconds.
        long before = System.currentTimeMillis() / 1000;
        shadowOf(add).clickMenuItem(R.id.menu_save);
        long after = System.currentTimeMillis() / 1000;
        assertEquals("Job saved", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        JobSettingsModel saved = dao.queryForAll().get(0);
        assertEquals("compressor", saved.getJobName());
        assertEquals("ACME", saved.getCustomer());
        // A field left blank is stored as "", not null.
        assertEquals("", saved.getNotes());
        assertTrue(saved.getCreateTime() >= before && saved.getCreateTime() <= after);
    }

    @Test
    public void longPressDeletesJobAfterConfirming() throws Exception {
        JobSettingsModel gone = job("gone", 90);
        job("kept", 91);
        ViewGroup list = savedJobs().findViewById(R.id.lv_saved_jobs);
        // Child 1 is "gone", because "kept" at 91 is newer and lists first.
        View row = list.getChildAt(1);
        // Holding for tap timeout plus long-press timeout plus 100 ms makes the list fire a long
        // press before the up event.
        touch(list, MotionEvent.ACTION_DOWN, 10, row.getTop() + 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        touch(list, MotionEvent.ACTION_UP, 10, row.getTop() + 5);
        shadowOf(Looper.getMainLooper()).idle();
        confirmDeletes(list, gone, "kept");
    }

    @Test
    public void swipeMenuDeleteItemDeletesJobAfterConfirming() throws Exception {
        job("kept", 90);
        JobSettingsModel gone = job("gone", 91);
        SavedJobsActivity activity = savedJobs();
        ViewGroup list = activity.findViewById(R.id.lv_saved_jobs);
        // Here "gone" at 91 is newer, so it is child 0.
        float y = list.getChildAt(0).getTop() + 5;
        // A leftward drag from x 300 to 100 must open the row's swipe menu, and neither a dialog
        // nor a screen may open.
        touch(list, MotionEvent.ACTION_DOWN, 300, y);
        touch(list, MotionEvent.ACTION_MOVE, 200, y);
        touch(list, MotionEvent.ACTION_UP, 100, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        // After the swipe the row has two children, and the second, the menu, must have a non-zero
        // width; clicking it opens the delete dialog.
        assertEquals(2, row.getChildCount());
        assertFalse(row.getChildAt(1).getWidth() == 0);
        row.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        confirmDeletes(list, gone, "kept");
    }
}
