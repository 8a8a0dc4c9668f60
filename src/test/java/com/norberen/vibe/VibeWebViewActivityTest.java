/*
 * Checks how a site opens and how its HTTP authentication request is answered. Tapping a list row
 * starts VibeWebViewActivity, which loads the site's URL and answers the web view's auth request
 * with the stored username and decrypted password. A site with an empty stored password instead
 * finishes at once and starts SiteLogin. SiteLogin either saves the typed password encrypted or
 * stores "", and in both cases passes it on to the site. Each started activity is taken from the
 * previous one's next started intent, so the tests follow the app's own navigation.
 */
package com.norberen.vibe;

import static com.norberen.vibe.TestSites.context;
import static com.norberen.vibe.TestSites.insert;
import static com.norberen.vibe.TestSites.recycler;
import static com.norberen.vibe.TestSites.startList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VibeWebViewActivityTest {

    /** Records what the web view answers to the site's HTTP authentication request. */
    private static class Answer extends HttpAuthHandler {
        /**
         * Left null until proceed is called, so a missing answer fails the equality checks.
         */
        String username;
        String password;

        @Override
        public void proceed(String username, String password) {
            this.username = username;
            this.password = password;
        }
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Confirms the intent targets the expected class before building it, so a wrong navigation
        // fails here rather than later.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void assertLogsIn(VibeWebViewActivity site, String url, String username, String password) {
        WebView webView = site.findViewById(R.id.webView);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        Answer answer = new Answer();
        // Calls the client the activity set on the web view, as a site asking for login would. The
        // host and realm values are arbitrary.
        shadowOf(webView).getWebViewClient().onReceivedHttpAuthRequest(webView, answer, "host", "realm");
        assertEquals(username, answer.username);
        assertEquals(password, answer.password);
    }

    /**
     * Reads the raw password column as stored, with no decryption, so the tests can tell
     * ciphertext from "".
     */
    private static String storedPassword(Uri uri) {
        Cursor c = context().getContentResolver().query(uri, new String[] {"password"}, null, null, null);
        c.moveToFirst();
        String password = c.getString(0);
        c.close();
        return password;
    }

    @Test
    public void tappedRowOpensSiteAndAnswersLogin() throws Exception {
        insert("Work", "https://work.example", "ann", "secret", false);
        SiteListView list = startList(1);
        recycler(list).getChildAt(0).performClick();
        VibeWebViewActivity site = start(VibeWebViewActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("Work", site.getTitle().toString());
        assertLogsIn(site, "https://work.example", "ann", "secret");
    }

    /** A site without a stored password goes through SiteLogin. */
    private static SiteLogin login(Uri uri, String password, boolean save) {
        Intent open = new Intent(context(), VibeWebViewActivity.class).setData(uri);
        VibeWebViewActivity site = Robolectric.buildActivity(VibeWebViewActivity.class, open).setup().get();
        // With an empty stored password the site activity finishes during setup and starts
        // SiteLogin for the same URI.
        assertTrue(site.isFinishing());
        SiteLogin login = start(SiteLogin.class, shadowOf(site).getNextStartedActivity());
        assertEquals(uri, login.getIntent().getData());
        // The login form is prefilled with the row's username. The password typed here and the
        // save choice are the variables under test.
        assertEquals("ann", ((EditText) login.findViewById(R.id.loginName)).getText().toString());
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((CheckBox) login.findViewById(R.id.savePasswordCB)).setChecked(save);
        return login;
    }

    @Test
    public void loginSavesPasswordEncryptedAndOpensSite() throws Exception {
        Uri uri = insert("Work", "https://work.example", "ann", "", false);
        SiteLogin login = login(uri, "typed", true);
        login.findViewById(R.id.loginButton).performClick();
        // The saved column decrypts with the preference key back to the typed text.
        assertEquals("typed", CryptoUtil.decrypt(PreferenceSettings.getKey(context()), storedPassword(uri)));
        assertLogsIn(start(VibeWebViewActivity.class, shadowOf(login).getNextStartedActivity()), "https://work.example", "ann", "typed");
    }

    @Test
    public void loginWithoutSavingStoresEmptyAndCancelReturnsToList() throws Exception {
        Uri uri = insert("Work", "https://work.example", "ann", "", false);
        SiteLogin login = login(uri, "typed", false);
        login.findViewById(R.id.loginButton).performClick();
        assertEquals("", storedPassword(uri));
        VibeWebViewActivity site = start(VibeWebViewActivity.class, shadowOf(login).getNextStartedActivity());
        // The stored password is still "", yet this opening does not finish and answers with
        // "typed", so the password reaches the site from the login rather than the row.
        assertFalse(site.isFinishing());
        assertLogsIn(site, "https://work.example", "ann", "typed");

        // Cancel on the same login screen starts the site list.
        login.findViewById(R.id.cancelButton).performClick();
        assertEquals(SiteListView.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
