package com.norberen.vibe;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.norberen.vibe.SiteData.SiteColumns;

/**
 * Adds a site (ACTION_INSERT) or edits the site named by the intent's data URI (ACTION_EDIT).
 */
public class SiteEditor extends Activity {
    private static String TAG = "SiteEditor";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // Only an edit names an existing row; an insert starts with empty fields.
        final Uri uri = Intent.ACTION_EDIT.equals(intent.getAction()) ? intent.getData() : null;

        setContentView(R.layout.site_editor);

        final EditText title = findViewById(R.id.editTitle);
        final EditText url = findViewById(R.id.editUrl);
        final EditText username = findViewById(R.id.editUsername);
        final EditText password = findViewById(R.id.editPassword);
        final CheckBox primary = findViewById(R.id.primarySiteCB);

        if (uri != null) {
            Cursor cursor = getContentResolver().query(uri, new String[] {SiteColumns.TITLE, SiteColumns.URL,
                    SiteColumns.USERNAME, SiteColumns.PASSWORD, SiteColumns.PRIMARY_SITE}, null, null, null);
            if ((cursor == null) || (!cursor.moveToFirst())) {
                if (cursor != null) {
                    cursor.close();
                }
                throw new IllegalStateException("Must pass a valid site content uri");
            }
            title.setText(cursor.getString(0));
            url.setText(cursor.getString(1));
            username.setText(cursor.getString(2));
            primary.setChecked(cursor.getInt(4) == 1);
            // A password that does not decrypt is left empty, so saving stores it as empty.
            try {
                password.setText(CryptoUtil.decrypt(PreferenceSettings.getKey(getApplicationContext()), cursor.getString(3)));
            } catch (Exception e) {
                Log.d(TAG, "Exception during decryption" + e.toString());
            }
            cursor.close();
        }

        Button button = findViewById(R.id.saveButton);

        // Register the save button's onClick listener
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty title or URL is flagged on its field and nothing is saved.
                boolean missing = false;
                for (EditText field : new EditText[] {title, url}) {
                    if (TextUtils.isEmpty(field.getText())) {
                        field.setError(getString(R.string.required));
                        missing = true;
                    }
                }
                if (missing) {
                    return;
                }
                ContentValues cv = new ContentValues();
                cv.put(SiteColumns.TITLE, title.getText().toString());
                cv.put(SiteColumns.URL, url.getText().toString());
                cv.put(SiteColumns.USERNAME, username.getText().toString());
                cv.put(SiteColumns.PRIMARY_SITE, primary.isChecked() ? 1 : 0);
                // An empty password is stored as an empty string, so opening the site asks for it.
                // If encryption throws, no password is put.
                String clear = password.getText().toString();
                if (clear.isEmpty()) {
                    cv.put(SiteColumns.PASSWORD, "");
                } else {
                    try {
                        cv.put(SiteColumns.PASSWORD, CryptoUtil.encrypt(PreferenceSettings.getKey(getApplicationContext()), clear));
                    } catch (Exception e) {
                        Log.d(TAG, "Exception during encryption" + e.toString());
                    }
                }
                if (uri == null) {
                    getContentResolver().insert(SiteColumns.CONTENT_URI, cv);
                } else {
                    getContentResolver().update(uri, cv, null, null);
                }
                finish();
            }
        });

        button = findViewById(R.id.cancelButton);

        // Register the cancel button's onClick listener
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
