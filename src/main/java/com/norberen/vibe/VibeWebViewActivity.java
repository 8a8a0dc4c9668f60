package com.norberen.vibe;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens the site named by the intent's data URI and logs in with its user name and password: the
 * "password" extra when given, else the stored one. Without either it asks through SiteLogin.
 */
public class VibeWebViewActivity extends Activity {
    private static String TAG = "VibeWebViewActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();

        Uri uri = intent.getData();
        Cursor cursor = getContentResolver().query(uri, new String[] {"url", "username", "password"}, null, null, null);
        // The caller must pass the URI of an existing site row. Otherwise the activity throws
        // during creation.
        if ((cursor == null) || (!cursor.moveToFirst())) {
            if (cursor != null) {
                cursor.close();
            }
            throw new IllegalStateException("Must pass a valid site content uri");
        }
        final String url = cursor.getString(0);
        final String username = cursor.getString(1);
        String storedPassword = cursor.getString(2);
        cursor.close();

        String password = intent.getStringExtra("password");
        if (password == null) {
            try {
                password = CryptoUtil.decrypt(PreferenceSettings.getKey(getApplicationContext()), storedPassword);
            } catch (Exception e) {
                Log.d(TAG, "Exception during decryption" + e.toString());
            }
            // No usable stored password: SiteLogin asks for it and starts this activity again.
            if (TextUtils.isEmpty(password)) {
                Intent loginIntent = new Intent(this, SiteLogin.class);
                loginIntent.setData(uri);
                startActivity(loginIntent);
                finish();
                return;
            }
        }
        final String loginPassword = password;

        String title = intent.getStringExtra("com.norberen.vibe.site_title");
        if (title != null) {
            setTitle(title);
        }
        setContentView(R.layout.web_view);

        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a client set, the site's links load in this WebView instead of a browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                handler.proceed(username, loginPassword);
            }
        });
        webView.loadUrl(url);
    }
}
