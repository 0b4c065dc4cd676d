package com.priteren.rb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.priteren.rb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    /** Media provider with one ringtone, id 7. */
    public static class Ringtones extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Returns the requested columns with one value only. MatrixCursor.addRow needs one value
         * per column, so this works when exactly one column is requested. Any id other than "7"
         * gives an empty cursor.
         */
        public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(columns);
            if (uri.getLastPathSegment().equals("7")) cursor.addRow(new Object[]{"Chime"});
            return cursor;
        }
        /**
         * The provider is read-only, so these write operations do nothing.
         */
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static CharSequence pick(AlertSetActivity activity, int position, String uri) {
        // Clicks the preference at the given position, takes the picker intent it starts, and
        // answers with the given URI, or with none when uri is null. It then returns that
        // preference's summary.
        PreferenceScreen screen = activity.settingsFragment.getPreferenceScreen();
        screen.onItemClick(null, null, position, 0);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri == null ? null : Uri.parse(uri)));
        return screen.getPreference(position).getSummary();
    }

    @Test
    public void alertTonesShowThePickedRingtoneTitle() {
        Robolectric.setupContentProvider(Ringtones.class, "media");
        AlertSetActivity activity = Robolectric.buildActivity(AlertSetActivity.class).setup().get();
        // Id 7 gives its title "Chime". Id 8 finds no row and shows the "Default ringtone" text. A
        // null pick leaves an empty summary.
        assertEquals("Chime", pick(activity, 0, "content://media/7"));
        assertEquals("Default ringtone", pick(activity, 1, "content://media/8"));
        assertEquals("", pick(activity, 1, null));
    }

    private static String linkOf(Activity activity, int id) {
        // Clicking a link row must start RuleActivity, with the row's own text as the title; the
        // url extra is returned for the caller to check.
        activity.findViewById(id).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RuleActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(((TextView) activity.findViewById(id)).getText().toString(), intent.getStringExtra("title"));
        return intent.getStringExtra("url");
    }

    @Test
    public void aboutShowsVersionAndLinksPagesByTheSystemCountryNotTheStoredLanguage() {
        // The stored language "zh" changes the displayed texts, while the link pages still follow
        // the system country.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("preference_language", "zh").commit();
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        assertEquals("当前版本：1.0", text(root, R.id.tv_version));
        assertEquals("版权所有 © Priteren", text(root, R.id.tv_copyright));
        assertTrue(linkOf(activity, R.id.tv_service).endsWith("/service/agreement.html"));
        assertTrue(linkOf(activity, R.id.tv_policy).endsWith("/privacy_Statement.html"));

        // The activity is not recreated after the qualifier change, so the new pages show that the
        // URL is chosen when the link is clicked.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        assertTrue(linkOf(activity, R.id.tv_service).endsWith("/service/user_service.html"));
        assertTrue(linkOf(activity, R.id.tv_policy).endsWith("/help/appright.html"));
    }

    @Test
    public void rulePageLoadsTakesItsTitleAndBackWalksHistory() {
        String one = "http://page.example/1", two = "http://page.example/2";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RuleActivity.class)
                .putExtra("title", "Terms").putExtra("url", one);
        // The title comes from the "title" extra, and the page from the "url" extra.
        RuleActivity activity = Robolectric.buildActivity(RuleActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        assertEquals("Terms", text(root, R.id.tv_title));
        WebView web = activity.findViewById(R.id.webview_request);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(one, shadow.getLastLoadedUrl());
        // the engine: the first page ends, later loads end by themselves
        shadow.performSuccessfulPageLoadClientCallbacks();
        // Pushing the page into the shadow history is what later lets the back key go back instead
        // of closing the screen.
        shadow.pushEntryToHistory(one);
        shadow.getWebViewClient().onPageFinished(web, one);
        // A received page title replaces the header text.
        shadow.getWebChromeClient().onReceivedTitle(web, "Page one");
        assertEquals("Page one", text(root, R.id.tv_title));

        // A link followed inside the page is added to the history as a second entry.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, two);
        shadow.pushEntryToHistory(two);
        shadowOf(Looper.getMainLooper()).idle();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press reports that it was handled, reloads page one and keeps the screen
        // open. The second back press finishes the screen.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(one, shadow.getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void contactsListsTheThreeOffices() {
        ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lstContact);
        ListAdapter adapter = list.getAdapter();
        // The list has three rows. Row 1 shows a name, an email, a phone number and a web address.
        assertEquals(3, adapter.getCount());
        View row = adapter.getView(1, null, list);
        assertEquals("Northwind Devices Europe", text(row, R.id.tv_contact_name));
        assertEquals("service@vendor-uk.example", text(row, R.id.tv_contact_email));
        assertEquals("(+44)20-7946-0000", text(row, R.id.tv_contact_phone));
        assertEquals("www.vendor-uk.example", text(row, R.id.tv_contact_web));
    }
}
