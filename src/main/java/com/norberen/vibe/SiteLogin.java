/*
 * Login form for a single site, opened with that site's content URI as Intent data. onCreate reads
 * the row's id and username, fills a read-only username field and focuses the password field. The
 * cursor is closed once those values are copied out, so the button listeners use only siteId and
 * the views. Login first saves the username together with either an encrypted password or an empty
 * one, depending on the checkbox. It then opens VibeWebViewActivity for the same URI with the
 * typed password as an extra, and Cancel starts SiteListView.
 */
package com.norberen.vibe;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

public class SiteLogin extends Activity {
    private static String TAG = "SiteLogin";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();

        Uri uri = intent.getData();
        Cursor cursor = getContentResolver().query(uri, new String[] {"_id","username"}, null, null, null);
        // A null cursor, or a URI that matches no row, ends onCreate with IllegalStateException
        // after closing any cursor that was returned.
        if ((cursor == null) || (!cursor.moveToFirst())) {
            if (cursor != null) {
                cursor.close();
            }
            throw new IllegalStateException("Must pass a valid site content uri");
        }

        // Copied out because the cursor is closed at the end of onCreate, before any button can be
        // pressed.
        final long siteId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));

        setContentView(R.layout.site_login);

        final EditText username = findViewById(R.id.loginName);
        username.setInputType(InputType.TYPE_NULL);  // disable the text input for user name so that clients cannot change the value.
        username.setText(cursor.getString(cursor.getColumnIndexOrThrow("username")));

        final EditText password = findViewById(R.id.password);
        password.requestFocus();  // put cursor on the password


        Button button = findViewById(R.id.loginButton);

        // Register the login button's onClick listener
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveValues();
                Intent loadSiteIntent = new Intent(v.getContext(), VibeWebViewActivity.class);
                loadSiteIntent.setData(intent.getData());
                // The typed password is passed whether or not it was saved, so the web view gets
                // it even when the checkbox is off.
                loadSiteIntent.putExtra("password", password.getText().toString());
                loadSiteIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loadSiteIntent);
            }
            // Save the user name and encrypted password values into database.
            private void saveValues() {
                ContentValues cv = new ContentValues();
                cv.put("username", username.getText().toString());
                boolean shouldSavePassword = ((CheckBox) findViewById(R.id.savePasswordCB)).isChecked();
                // When encryption throws, only a debug log is written and no password value is
                // put, so the update leaves the stored password column as it was; an unchecked box
                // stores an empty string instead.
                if (shouldSavePassword) {
                    try {
                        String encryptedValue = CryptoUtil.encrypt(PreferenceSettings.getKey(getApplicationContext()), password.getText().toString());
                        cv.put("password", encryptedValue);
                    } catch (Exception e) {
                        Log.d(TAG, "Exception during encryption" + e.toString());
                    }
                }
                else {
                    cv.put("password", "");
                }
                // Writes to the row read in onCreate, keyed by its id rather than by the Intent's
                // URI.
                Uri uri = ContentUris.withAppendedId(SiteData.SiteColumns.CONTENT_URI, siteId);
                getContentResolver().update(uri, cv, null, null);
            }
        });

        button = findViewById(R.id.cancelButton);

        // Register the cancel button's onClick listener
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent siteListIntent = new Intent(v.getContext(), SiteListView.class);
                startActivity(siteListIntent);
            }
        });

        cursor.close();
    }
}
