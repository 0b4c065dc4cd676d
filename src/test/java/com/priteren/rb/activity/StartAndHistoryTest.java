/*
 * Robolectric tests of the guide, the old start screen and the history list. The guide must hold
 * three slides with skip and next hidden, and the last slide's buttons open login or scan.
 * StartActivityOld forwards to history after a delay; pressing go, or leaving with back, stops
 * that delayed start, and jump forwards at once. The history test writes records through the
 * shared ORMLite helper, releases it, and reads them back through a fresh DeviceHisActivity sorted
 * newest first.
 */
package com.priteren.rb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.priteren.rb.R;
import com.priteren.rb.db.DatabaseHelper;
import com.priteren.rb.model.HisRecordModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class StartAndHistoryTest {

    /**
     * Class name of the next started activity; throws NullPointerException if none was started.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void guideShowsThreeSlidesWhoseLastOpensLoginOrScan() {
        AppGuideIntro guide = Robolectric.buildActivity(AppGuideIntro.class).setup().get();
        assertEquals(3, guide.getPager().getAdapter().getCount());
        assertNotEquals(View.VISIBLE, guide.findViewById(R.id.skip).getVisibility());
        assertNotEquals(View.VISIBLE, guide.findViewById(R.id.next).getVisibility());

        // Idling after the page change lets the pager create the third slide's view before it is
        // read.
        guide.getPager().setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        View slide = guide.getSlides().get(2).getView();
        slide.findViewById(R.id.button_go).performClick();
        assertEquals(LoginActivity.class.getName(), next(guide));
        slide.findViewById(R.id.button_jump).performClick();
        assertEquals(DeviceScanActivity.class.getName(), next(guide));
    }

    @Test
    public void oldStartScreenMovesOnToHistoryOrOpensLogin() {
        StartActivityOld waiting = Robolectric.buildActivity(StartActivityOld.class).setup().get();
        // 1400 ms shows nothing yet, and 1500 ms shows the history screen, so the delay falls in
        // (1400, 1500].
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(waiting).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(DeviceHisActivity.class.getName(), next(waiting));
        assertTrue(waiting.isFinishing());

        StartActivityOld start = Robolectric.buildActivity(StartActivityOld.class).setup().get();
        // Go opens login without finishing, and idling 1500 ms afterwards shows the delayed start
        // no longer fires.
        start.findViewById(R.id.button_go).performClick();
        assertEquals(LoginActivity.class.getName(), next(start));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(start).getNextStartedActivity());
        assertFalse(start.isFinishing());
        // Jump opens history and finishes, and idling afterwards shows no second start.
        start.findViewById(R.id.button_jump).performClick();
        assertEquals(DeviceHisActivity.class.getName(), next(start));
        assertTrue(start.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(start).getNextStartedActivity());

        ActivityController<StartActivityOld> left = Robolectric.buildActivity(StartActivityOld.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    private static ListView history() {
        // Each call builds a new screen, so it reads whatever the database holds at that moment.
        return Robolectric.buildActivity(DeviceHisActivity.class).setup().get().findViewById(R.id.lv_his_records);
    }

    private static String row(ListView list, int position) {
        // A null convertView makes the adapter inflate a fresh row, so a row can be read for any
        // position. The four texts are joined, each followed by a space.
        View row = list.getAdapter().getView(position, null, list);
        String text = "";
        for (int id : new int[]{R.id.tv_refrigerant_name, R.id.tv_refrigerant_type, R.id.tv_weight, R.id.tv_time}) {
            text += ((TextView) row.findViewById(id)).getText() + " ";
        }
        return text;
    }

    @Test
    public void historyListsRecordsNewestFirst() throws Exception {
        // The helper is static: one that an earlier test's open screen still holds keeps that test's database.
        OpenHelperManager.setHelper(null);
        assertEquals(0, history().getAdapter().getCount());
        Dao<HisRecordModel, Integer> dao = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class).getDao(HisRecordModel.class);
        // Inserting 2, 1, 3 keeps insertion order from passing as newest-first. Record 3 gets
        // weight 3.25 and time 3000000, which the row shows as the date of 3000000 ms.
        for (long time : new long[]{2, 1, 3}) {
            dao.create(new HisRecordModel("", "", "", "", "HFC", "R" + time, time + 0.25f, time * 1000000, 1, 0, 0, "", "", 0));
        }
        // Drops the reference taken above; the history screen gets the helper on its own.
        OpenHelperManager.releaseHelper();

        ListView list = history();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("R3 HFC 3.25 " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(3000000L)) + " ", row(list, 0));
        assertTrue(row(list, 1).startsWith("R2 ") && row(list, 2).startsWith("R1 "));
    }
}
