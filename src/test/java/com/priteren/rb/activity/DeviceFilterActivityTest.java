/*
 * Robolectric tests that drive DeviceFilterActivity against a local HTTP server, which is started
 * from the RefrigerantDataService routes before each test and stopped after it. Each test opens
 * the activity through open, which waits until the first network load has settled. It then clicks
 * tabs, list rows, input dialogs and menu items, and checks panel visibility, toasts and the
 * extras of the result intent. Because replies reach the activity asynchronously, every wait goes
 * through await, which keeps draining the main looper. One test checks that the parsed
 * recommendation model can be serialized, and another feeds onResponse directly with error result
 * codes.
 */
package com.priteren.rb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.priteren.rb.R;
import com.priteren.rb.model.RfTypeAndWeightModel;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.function.BooleanSupplier;

import lib.base.data.json.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ApiServer;
import stubs.RefrigerantDataService;

@RunWith(RobolectricTestRunner.class)
public class DeviceFilterActivityTest {
    /**
     * A new server is created for every test, so one test stopping it early does not affect the
     * others.
     */
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Every request the activity makes during the test is answered from these stub routes.
        server = ApiServer.start(RefrigerantDataService.routes());
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for exchanges still in progress.
        server.stop(0);
    }

    /**
     * Polls the condition at most 250 times, 20 ms apart, which is about 5 s of sleeping. Between
     * polls it runs the main-looper tasks that network callbacks have posted, because the UI only
     * changes once those tasks run. The final assertTrue fails the test if the condition never
     * became true.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each sleep, so a condition that already holds costs no
        // wait at all.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static DeviceFilterActivity open(String index) throws InterruptedException {
        // The "selected_index" extra picks the tab that starts open: "0" shows the brand panel and
        // "1" shows the refrigerant-type panel, as the tests below check.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceFilterActivity.class)
                .putExtra("selected_index", index);
        // setup() runs the activity through create, start and resume, so its first requests are
        // already on their way when await starts.
        DeviceFilterActivity activity = Robolectric.buildActivity(DeviceFilterActivity.class, intent).setup().get();
        // Either a filled type list or a hidden busy indicator counts as settled. The second case
        // covers loads that fail and leave every list empty.
        await(() -> list(activity, R.id.rf_type).getCount() > 0
                || activity.findViewById(R.id.aviv_progress).getVisibility() == View.GONE);
        return activity;
    }

    private static ListView list(DeviceFilterActivity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Types input into the dialog that row opens and confirms it; returns the text it was opened with. */
    private static String enter(DeviceFilterActivity activity, int row, String input) {
        activity.findViewById(row).performClick();
        // The cast assumes that the click opened a MaterialDialog. If no dialog was shown, the
        // cast or the next call fails.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The existing text is read before it is overwritten. For example, after "Acme" has been
        // confirmed once, reopening the row returns "Acme".
        String shown = dialog.getInputEditText().getText().toString();
        dialog.getInputEditText().setText(input);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        return shown;
    }

    @Test
    public void opensOnTheChosenTabWithBrandsAndRefrigerantTypesAndTabsSwitch() throws Exception {
        // The stub data gives 3 brands and 6 refrigerant types. With index "1", only the type
        // panel is visible once the busy indicator has gone.
        DeviceFilterActivity activity = open("1");
        assertEquals(3, list(activity, R.id.rv_name).getCount());
        assertEquals(6, list(activity, R.id.rf_type).getCount());
        assertEquals("格力", list(activity, R.id.rv_name).getItemAtPosition(0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_choose_rf_type).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_choose_rv_name).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.aviv_progress).getVisibility());

        // Tapping the device-type dropdown swaps the refrigerant-type panel for the model panel,
        // and tapping the refrigerant-type dropdown brings it back.
        activity.findViewById(R.id.db_dev_type).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.rl_choose_rf_type).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_choose_rv_type).getVisibility());
        activity.findViewById(R.id.db_rf_type).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_choose_rf_type).getVisibility());

        // Clicking position 4 selects "R410A", which the dropdown header then shows.
        list(activity, R.id.rf_type).performItemClick(null, 4, 4);
        assertEquals("R410A", text(activity.findViewById(R.id.db_rf_type), R.id.tv_dropdown_value));
        // The Home item returns the selection and finishes the activity. Only the refrigerant type
        // is set, so the device name extra stays null.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("R410A", result.getStringExtra("mSelectedRfType"));
        assertNull(result.getStringExtra("mSelectedDevName"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickingBrandAndTypeRecommendsRefrigerantAndConfirmReturnsTheSelection() throws Exception {
        DeviceFilterActivity activity = open("0");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_choose_rv_name).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_choose_rf_type).getVisibility());

        // Picking brand 1 starts a request for that brand's models. The list is awaited until it
        // holds exactly two, with "BCD-213" at position 1.
        list(activity, R.id.rv_name).performItemClick(null, 1, 1);
        await(() -> list(activity, R.id.rv_type).getCount() == 2);
        assertEquals("BCD-213", list(activity, R.id.rv_type).getItemAtPosition(1));

        list(activity, R.id.rv_type).performItemClick(null, 1, 1);
        // Picking a model requests a recommendation, which arrives as a MaterialDialog.
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        String content = dialog.getContentView().getText().toString();
        // The text must name the refrigerant and a weight with a unit, "48 g". The absence of "{"
        // shows that raw JSON was not printed. The content is passed as the assertion message so
        // that a failure shows it.
        assertTrue(content, content.contains("R600a") && content.contains("48 g") && !content.contains("{"));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        // The confirm menu item returns all four selections. The weight comes back as the bare
        // number "48", without the unit shown in the dialog.
        shadowOf(activity).clickMenuItem(R.id.sure);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("美的", result.getStringExtra("mSelectedDevName"));
        assertEquals("BCD-213", result.getStringExtra("mSelectedDevType"));
        assertEquals("R600a", result.getStringExtra("mSelectedRfType"));
        assertEquals("48", result.getStringExtra("mSelectedRfWeight"));
    }

    @Test
    public void theRecommendationReplyCanBePassedOnSerialized() throws Exception {
        // The reply is parsed the same way it arrives from the server: result "0" and a one-entry
        // list.
        RfTypeAndWeightModel reply = JsonParser.parse("{\"result\":\"0\",\"refrigerationTypeAndWeightList\":"
                + "[{\"refrigerantType\":\"R600a\",\"refrigerantWeight\":\"48\"}]}", RfTypeAndWeightModel.class);
        // writeObject throws NotSerializableException if any object reachable from the model is
        // not Serializable, so completing without an exception is the whole check.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(reply);
    }

    @Test
    public void manualNameAndTypeSetThemAndAnUnknownBrandGetsTheErrorToast() throws Exception {
        // Stores a login name and a successful-login flag in the default preferences before the
        // activity is created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("preference_last_loginname", "tech").putBoolean("preference_success_login", true).commit();
        DeviceFilterActivity activity = open("0");
        View busy = activity.findViewById(R.id.aviv_progress);

        // The first opening of the name dialog shows empty text. After "Acme" is confirmed, the
        // row shows it and the next opening is prefilled with it.
        assertEquals("", enter(activity, R.id.ll_add_name, "Acme"));
        assertEquals("Acme", text(activity.findViewById(R.id.ll_add_name), R.id.tv_add_manual_name));
        assertEquals("Acme", enter(activity, R.id.ll_add_name, "Acme"));
        // Confirming a manual model puts "X1" in the dropdown and starts a request, so the busy
        // indicator is visible straight away. The stub has no data for brand "Acme" and answers
        // with an error, which produces the server-error toast.
        enter(activity, R.id.ll_add_type, "X1");
        assertEquals("X1", text(activity.findViewById(R.id.db_dev_type), R.id.tv_dropdown_value));
        assertEquals(View.VISIBLE, busy.getVisibility());
        await(() -> busy.getVisibility() == View.GONE);
        assertEquals(activity.getString(R.string.toast_server_error), ShadowToast.getTextOfLatestToast());

        // The manually entered name and model are returned even though the request failed, and no
        // refrigerant type is set.
        shadowOf(activity).clickMenuItem(R.id.sure);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Acme", result.getStringExtra("mSelectedDevName"));
        assertEquals("X1", result.getStringExtra("mSelectedDevType"));
        assertNull(result.getStringExtra("mSelectedRfType"));
    }

    @Test
    public void aFailedRequestShowsTheTimeoutToastAndHidesTheBusyIndicator() throws Exception {
        // With the server stopped before the activity opens, the first load cannot connect. The
        // result is the timeout toast, a hidden indicator and an empty brand list.
        server.stop(0);
        DeviceFilterActivity activity = open("0");
        assertEquals(View.GONE, activity.findViewById(R.id.aviv_progress).getVisibility());
        assertEquals(activity.getString(R.string.toast_timeout_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(activity, R.id.rv_name).getCount());
    }

    @Test
    public void errorResultsShowTheirToastsAndHideTheBusyIndicator() throws Exception {
        DeviceFilterActivity activity = open("0");
        View busy = activity.findViewById(R.id.aviv_progress);
        // The indicator is forced visible so that the following check shows the error path hides
        // it again.
        busy.setVisibility(View.VISIBLE);
        // The second argument selects which request the reply answers. The pairs tested here are
        // result "1" with 1 giving "user name not exist", "4" with 1 giving a server error, "2"
        // with 2 giving a password error, and "1" with 3 giving "user name not exist".
        activity.onResponse("{\"result\":\"1\"}", 1);
        assertEquals(View.GONE, busy.getVisibility());
        assertEquals(activity.getString(R.string.toast_user_name_not_exist), ShadowToast.getTextOfLatestToast());
        activity.onResponse("{\"result\":\"4\"}", 1);
        assertEquals(activity.getString(R.string.toast_server_error), ShadowToast.getTextOfLatestToast());
        activity.onResponse("{\"result\":\"2\"}", 2);
        assertEquals(activity.getString(R.string.toast_user_pwd_error), ShadowToast.getTextOfLatestToast());
        activity.onResponse("{\"result\":\"1\"}", 3);
        assertEquals(activity.getString(R.string.toast_user_name_not_exist), ShadowToast.getTextOfLatestToast());
        // A successful reply whose list is empty must not open the recommendation dialog.
        activity.onResponse("{\"result\":\"0\",\"refrigerationTypeAndWeightList\":[]}", 3);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
