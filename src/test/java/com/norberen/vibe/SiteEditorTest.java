/*
 * Drives SiteEditor through the list's add and edit buttons, then reads the saved rows back
 * through the provider. Stored passwords are decrypted with the same PreferenceSettings key the
 * editor uses, so they can be compared with the typed text. A third test checks that an empty
 * required field, or cancel, stores nothing.
 */
package com.norberen.vibe;

import static com.norberen.vibe.TestSites.await;
import static com.norberen.vibe.TestSites.context;
import static com.norberen.vibe.TestSites.insert;
import static com.norberen.vibe.TestSites.recycler;
import static com.norberen.vibe.TestSites.showsRows;
import static com.norberen.vibe.TestSites.startList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SiteEditorTest {

    private static SiteEditor open(Intent intent) {
        // Fails unless the intent targets SiteEditor, then runs the activity's lifecycle up to
        // visible.
        assertEquals(SiteEditor.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SiteEditor.class, intent).setup().get();
    }

    private static void type(SiteEditor editor, int id, String text) {
        ((EditText) editor.findViewById(id)).setText(text);
    }

    private static String text(SiteEditor editor, int id) {
        return ((EditText) editor.findViewById(id)).getText().toString();
    }

    /** title, url, username, clear password, primary_site of the row. */
    private static String[] stored(Uri uri) throws Exception {
        // Values are read by index in this projection order, and the stored password is decrypted
        // before it is returned.
        Cursor c = context().getContentResolver().query(uri, new String[] {"title", "url", "username", "password", "primary_site"}, null, null, null);
        c.moveToFirst();
        String[] row = {c.getString(0), c.getString(1), c.getString(2),
                CryptoUtil.decrypt(PreferenceSettings.getKey(context()), c.getString(3)), c.getString(4)};
        c.close();
        return row;
    }

    @Test
    public void addButtonAddsSites() throws Exception {
        SiteListView list = startList(0);
        // The second site has an empty password and is not primary, so it covers the editor's
        // empty-password path.
        String[][] sites = {{"Work", "https://work.example", "ann", "secret", "1"}, {"Home", "https://home.example", "bob", "", "0"}};
        for (String[] site : sites) {
            list.findViewById(R.id.addSiteButton).performClick();
            // getNextStartedActivity also removes the intent from the queue, so each loop pass
            // sees only its own add.
            Intent intent = shadowOf(list).getNextStartedActivity();
            assertEquals(Intent.ACTION_INSERT, intent.getAction());
            SiteEditor editor = open(intent);
            type(editor, R.id.editTitle, site[0]);
            type(editor, R.id.editUrl, site[1]);
            type(editor, R.id.editUsername, site[2]);
            type(editor, R.id.editPassword, site[3]);
            ((CheckBox) editor.findViewById(R.id.primarySiteCB)).setChecked(site[4].equals("1"));
            editor.findViewById(R.id.saveButton).performClick();
            // Save finishes only after the title and URL checks have passed.
            assertTrue(editor.isFinishing());
        }
        // Waits until the list's reload shows both saved rows.
        await(() -> showsRows(list, 2));
        // Title order: Home (id 2), then Work (id 1).
        assertEquals(sites[1][0], stored(Uri.parse(SiteData.SiteColumns.CONTENT_URI + "/2"))[0]);
        // Ids follow insert order, so Work, saved first, is row 1, and all five of its stored
        // values must match what was typed.
        String[] work = stored(Uri.parse(SiteData.SiteColumns.CONTENT_URI + "/1"));
        for (int i = 0; i < work.length; i++) {
            assertEquals(sites[0][i], work[i]);
        }
    }

    @Test
    public void editButtonShowsAndUpdatesSite() throws Exception {
        // Inserted straight through the provider, so the list opens already showing one row.
        Uri uri = insert("Work", "https://work.example", "ann", "secret", false);
        SiteListView list = startList(1);
        // With one site, child 0 is that site's row.
        recycler(list).getChildAt(0).findViewById(R.id.editSiteButton).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, intent.getAction());
        assertEquals(uri, intent.getData());
        SiteEditor editor = open(intent);
        assertEquals("https://work.example", text(editor, R.id.editUrl));
        assertEquals("ann", text(editor, R.id.editUsername));
        // The stored password is shown decrypted, so it can be edited as plain text.
        assertEquals("secret", text(editor, R.id.editPassword));
        type(editor, R.id.editTitle, "Office");
        type(editor, R.id.editPassword, "changed");
        editor.findViewById(R.id.saveButton).performClick();
        // Save updates the edited URI rather than inserting a second row.
        assertEquals("Office", stored(uri)[0]);
        assertEquals("changed", stored(uri)[3]);
    }

    @Test
    public void emptyFieldOrCancelSavesNothing() throws Exception {
        // Opened directly with ACTION_INSERT, without going through the list.
        Intent insert = new Intent(context(), SiteEditor.class).setAction(Intent.ACTION_INSERT);
        SiteEditor editor = open(insert);
        type(editor, R.id.editTitle, "Work");
        // Only the URL is empty, so only it gets an error, and save returns without writing
        // anything.
        editor.findViewById(R.id.saveButton).performClick();
        assertNotNull(((EditText) editor.findViewById(R.id.editUrl)).getError());
        assertNull(((EditText) editor.findViewById(R.id.editTitle)).getError());

        type(editor, R.id.editUrl, "https://work.example");
        // Cancel finishes without saving even though both required fields are now filled.
        editor.findViewById(R.id.cancelButton).performClick();
        assertTrue(editor.isFinishing());
        Cursor c = context().getContentResolver().query(SiteData.SiteColumns.CONTENT_URI, null, null, null, null);
        // The table is still empty, so neither the refused save nor the cancel wrote a row.
        assertEquals(0, c.getCount());
        c.close();
    }
}
