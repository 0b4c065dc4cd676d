/*
 * Robolectric tests of the login, register, password-reset and user-center screens, run against a
 * local HTTP server started before each test and stopped after it. Each submit types into fields,
 * clicks, and polls until a toast, dialog or finish appears, idling the main looper so request
 * replies get delivered; toasts are compared by resource string. Some tests stop the server midway
 * to force the timeout path, and the preferences written by the screens are read back to check
 * what was stored.
 */
package com.priteren.rb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.priteren.rb.R;
import com.sun.net.httpserver.HttpServer;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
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

import stubs.ApiServer;
import stubs.SignInService;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * One account is used throughout; the tests rely on PASSWORD passing the screens' format
     * checks, unlike "ab-1" and "abc".
     */
    private static final String EMAIL = "tech@shop.example";
    private static final String PASSWORD = "abc123";
    /**
     * Field ids in the order submit() fills them, matched to its texts by index.
     */
    private static final int[] LOGIN_FIELDS = {R.id.et_account, R.id.et_pwd};
    private static final int[] REGISTER_FIELDS = {R.id.et_account, R.id.et_pwd, R.id.et_confirm_pwd};
    private static final int[] FINDPWD_FIELDS = {R.id.et_email};

    /**
     * The server's state, such as registered accounts and latestVersionCode, lives here and starts
     * fresh for each test, because JUnit creates a new instance per test method.
     */
    private final SignInService service = new SignInService(1);
    private HttpServer server;
    /**
     * The application's default preferences, which the tests preset and read back.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(service.routes());
    }

    @After
    public void stopServer() {
        // The null check lets a test stop the server early to force a failed request, after which
        // the @After call does nothing.
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 100 polls 50 ms apart, about five seconds; idling the main looper between sleeps
        // runs the callbacks posted there, such as request replies.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never came true.
        assertTrue(done.getAsBoolean());
    }

    /** Types the texts into the fields, clicks the button, waits for a toast, dialog or finish and returns the toast. */
    private static String submit(Activity activity, int button, int[] fields, String... texts) throws InterruptedException {
        for (int i = 0; i < fields.length; i++) {
            ((TextView) activity.findViewById(fields[i])).setText(texts[i]);
        }
        // Clearing earlier toasts and dialogs stops a previous result from ending the wait at
        // once.
        ShadowToast.reset();
        ShadowDialog.reset();
        activity.findViewById(button).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null || ShadowDialog.getLatestDialog() != null
                || activity.isFinishing());
        // Checks that the button is enabled after the outcome, so a screen that locks it during a
        // request must unlock it.
        assertTrue(activity.findViewById(button).isEnabled());
        // Null when the outcome was a dialog or the activity finishing rather than a toast.
        return ShadowToast.getTextOfLatestToast();
    }

    private static void assertToast(Activity activity, int toast, String shown) {
        assertEquals(activity.getString(toast), shown);
    }

    /**
     * intent may be null for a standalone screen; the success toast confirms the server now knows
     * the email.
     */
    private RegisterActivity register(Intent intent, String email) throws InterruptedException {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        assertToast(register, R.string.toast_user_register_success,
                submit(register, R.id.button_register, REGISTER_FIELDS, email, PASSWORD, PASSWORD));
        return register;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void registerHandsTheAccountBackToLoginWhichSignsIn() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        login.findViewById(R.id.tv_go_register).performClick();
        // Register is opened for a result, and that intent is reused when handing the result back.
        Intent toRegister = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(RegisterActivity.class.getName(), toRegister.getComponent().getClassName());

        RegisterActivity register = register(toRegister, EMAIL);
        assertTrue(register.isFinishing());
        // Pausing, delivering the result and resuming follows the lifecycle the activity sees when
        // returning from another screen.
        controller.pause();
        shadowOf(login).receiveResult(toRegister, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        controller.resume();
        // The result carries the new email and password back into the login fields.
        assertEquals(EMAIL, text(login, R.id.et_account));
        assertEquals(PASSWORD, text(login, R.id.et_pwd));

        // An empty field list keeps the filled-in values; success gives no toast, and login
        // finishes and saves the account.
        assertNull(submit(login, R.id.button_login, new int[0]));
        assertTrue(login.isFinishing());
        assertEquals(EMAIL, prefs.getString("preference_last_loginname", ""));
        assertEquals(PASSWORD, prefs.getString("preference_last_pwd", ""));
        assertTrue(prefs.getBoolean("preference_success_login", false));
    }

    @Test
    public void loginRejectsBadInputAndReportsEachRefusal() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The checks run in this order: empty email, empty password, email pattern, password
        // pattern, then the server's answers.
        assertToast(login, R.string.toast_email_empty, submit(login, R.id.button_login, LOGIN_FIELDS, "", PASSWORD));
        assertToast(login, R.string.toast_pwd_empty, submit(login, R.id.button_login, LOGIN_FIELDS, EMAIL, ""));
        assertToast(login, R.string.toast_email_wrong_patten, submit(login, R.id.button_login, LOGIN_FIELDS, "tech@", PASSWORD));
        assertToast(login, R.string.toast_pwd_wrong_patten, submit(login, R.id.button_login, LOGIN_FIELDS, EMAIL, "ab-1"));
        // No account is registered yet, so the server reports an unknown user.
        assertToast(login, R.string.toast_user_name_not_exist, submit(login, R.id.button_login, LOGIN_FIELDS, EMAIL, PASSWORD));
        register(null, EMAIL);
        assertToast(login, R.string.toast_user_pwd_error, submit(login, R.id.button_login, LOGIN_FIELDS, EMAIL, "abc124"));

        ShadowToast.reset();
        // A reply result of "3" is fed straight in, without the server, to reach the generic
        // failure toast.
        login.onResponse(new JSONObject("{\"result\":\"3\"}"));
        assertToast(login, R.string.toast_user_login_fail, ShadowToast.getTextOfLatestToast());

        // With the server stopped the request fails, which shows the timeout toast and leaves
        // nothing stored.
        stopServer();
        assertToast(login, R.string.toast_timeout_error, submit(login, R.id.button_login, LOGIN_FIELDS, EMAIL, PASSWORD));
        assertFalse(login.isFinishing());
        assertFalse(prefs.getBoolean("preference_success_login", false));
    }

    @Test
    public void loginStoresAutoLoginWhichOpensScanAndLinksToPasswordReset() {
        // commit() writes at once, so the screen built next sees a saved login but no auto-login
        // flag.
        prefs.edit().putString("preference_last_loginname", EMAIL).putString("preference_last_pwd", PASSWORD)
                .putBoolean("preference_success_login", true).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Without preference_is_auto_login the screen stays put despite the saved login.
        assertNull(shadowOf(login).getNextStartedActivity());

        login.findViewById(R.id.acb_auto_login).performClick();
        assertTrue(prefs.getBoolean("preference_is_auto_login", false));
        login.findViewById(R.id.tv_forget_pwd).performClick();
        assertEquals(FindpwdActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // A second screen now finds auto login set and goes straight to DeviceScanActivity.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(DeviceScanActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerRejectsBadInputAndTakenEmail() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        int button = R.id.button_register;
        // Register validation order: empty email, empty password, empty confirmation, email
        // pattern, password pattern, then mismatch.
        assertToast(register, R.string.toast_email_empty, submit(register, button, REGISTER_FIELDS, "", PASSWORD, PASSWORD));
        assertToast(register, R.string.toast_pwd_empty, submit(register, button, REGISTER_FIELDS, EMAIL, "", PASSWORD));
        assertToast(register, R.string.toast_con_pwd_empty, submit(register, button, REGISTER_FIELDS, EMAIL, PASSWORD, ""));
        assertToast(register, R.string.toast_email_wrong_patten, submit(register, button, REGISTER_FIELDS, "tech.example", PASSWORD, PASSWORD));
        assertToast(register, R.string.toast_pwd_wrong_patten, submit(register, button, REGISTER_FIELDS, EMAIL, "abc", "abc"));
        assertToast(register, R.string.toast_con_pwd_diff, submit(register, button, REGISTER_FIELDS, EMAIL, PASSWORD, "abc124"));

        // A separate RegisterActivity creates the account, so this screen's next try hits the
        // taken email.
        register(null, EMAIL);
        assertToast(register, R.string.toast_user_email_exist, submit(register, button, REGISTER_FIELDS, EMAIL, PASSWORD, PASSWORD));
        ShadowToast.reset();
        register.onResponse(new JSONObject("{\"result\":\"3\"}"));
        assertToast(register, R.string.toast_user_register_fail, ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
    }

    @Test
    public void findPasswordSendsTheMailToARegisteredUser() throws Exception {
        register(null, EMAIL);
        FindpwdActivity findpwd = Robolectric.buildActivity(FindpwdActivity.class).setup().get();
        // Success shows a dialog rather than a toast, so submit returns null and the dialog text
        // is checked instead.
        assertNull(submit(findpwd, R.id.button_submit, FINDPWD_FIELDS, EMAIL));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(findpwd.getString(R.string.toast_email_sent), dialog.getContentView().getText().toString());
    }

    @Test
    public void findPasswordRejectsBadAndUnknownEmail() throws Exception {
        FindpwdActivity findpwd = Robolectric.buildActivity(FindpwdActivity.class).setup().get();
        assertToast(findpwd, R.string.toast_email_empty, submit(findpwd, R.id.button_submit, FINDPWD_FIELDS, ""));
        assertToast(findpwd, R.string.toast_email_wrong_patten, submit(findpwd, R.id.button_submit, FINDPWD_FIELDS, "tech@shop"));
        // A well-formed email with no registered account is refused by the server.
        assertToast(findpwd, R.string.toast_user_name_not_exist, submit(findpwd, R.id.button_submit, FINDPWD_FIELDS, EMAIL));
    }

    @Test
    public void userCenterShowsTheLoginLogsOutAndOpensItsRows() {
        prefs.edit().putString("preference_last_loginname", EMAIL).putBoolean("preference_success_login", true).commit();
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        assertEquals(EMAIL, text(center, R.id.tv_username));
        assertEquals(View.VISIBLE, center.findViewById(R.id.button_loggot).getVisibility());
        center.findViewById(R.id.rl_user).performClick();
        // While logged in, the user row starts nothing.
        assertNull(shadowOf(center).getNextStartedActivity());

        center.findViewById(R.id.button_loggot).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the logout dialog clears the success flag, and the screen falls back to the
        // login label.
        assertFalse(prefs.getBoolean("preference_success_login", true));
        assertEquals(center.getString(R.string.label_login_register), text(center, R.id.tv_username));
        assertEquals(View.GONE, center.findViewById(R.id.button_loggot).getVisibility());

        int[] rows = {R.id.rl_user, R.id.rl_syssetting, R.id.rl_about, R.id.rl_contactus};
        Class<?>[] screens = {LoginActivity.class, SettingActivity.class, AboutActivity.class, ContactUsActivity.class};
        // Runs after logout, so the user row now opens LoginActivity.
        for (int i = 0; i < rows.length; i++) {
            center.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void updateCheckOffersANewerVersionWhoseConfirmOpensItsUrl() throws Exception {
        // The server reports version 2 as the latest, which the screen offers as an update.
        service.latestVersionCode = 2;
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        assertNull(submit(center, R.id.rl_checkupdate, new int[0]));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Version 2 is available", dialog.getContentView().getText().toString());
        // Confirming opens the apk address with ACTION_VIEW.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent view = shadowOf(center).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://api.example/apk/rb-2.apk", view.getDataString());
    }

    @Test
    public void updateCheckToastsUpToDateOrFailedRequest() throws Exception {
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        // Without latestVersionCode set, the screen toasts that it is up to date and opens no
        // dialog.
        assertToast(center, R.string.toast_latest_version, submit(center, R.id.rl_checkupdate, new int[0]));
        assertNull(ShadowDialog.getLatestDialog());
        stopServer();
        // Stopping the server turns the same check into a timeout toast.
        assertToast(center, R.string.toast_timeout_error, submit(center, R.id.rl_checkupdate, new int[0]));
    }
}
