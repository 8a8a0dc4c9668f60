/*
 * Exercises the site content provider through the app's ContentResolver against rows stored by
 * TestSites.insert. The titles helper queries only the title column and joins what comes back, so
 * each check compares one space-separated string. One test covers list and item URIs for type,
 * query, update and delete; the other checks that URIs the provider does not match are refused.
 */
package com.norberen.vibe;

import static com.norberen.vibe.TestSites.context;
import static com.norberen.vibe.TestSites.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.norberen.vibe.SiteData.SiteColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SiteProviderTest {
    private final ContentResolver resolver = context().getContentResolver();

    /**
     * Reads the cursor to its end and closes it; an empty result gives "", because the trailing
     * space is trimmed.
     */
    private String titles(Uri uri, String selection, String[] args, String order) {
        Cursor c = resolver.query(uri, new String[] {SiteColumns.TITLE}, selection, args, order);
        StringBuilder titles = new StringBuilder();
        while (c.moveToNext()) {
            titles.append(c.getString(0)).append(' ');
        }
        c.close();
        return titles.toString().trim();
    }

    @Test
    public void listAndItemUris() throws Exception {
        // Rows are inserted out of title order so that the default sort has to reorder them.
        Uri b = insert("B", "https://b.example", "bob", "", false);
        Uri a = insert("A", "https://a.example", "ann", "", true);
        Uri c = insert("C", "https://c.example", "cid", "", false);
        // A was the second insert, so its item URI ends in id 2, which shows ids follow insertion
        // order in the fresh database.
        assertEquals(Uri.withAppendedPath(SiteColumns.CONTENT_URI, "2"), a);
        assertEquals(SiteColumns.CONTENT_TYPE, resolver.getType(SiteColumns.CONTENT_URI));
        assertEquals(SiteColumns.CONTENT_ITEM_TYPE, resolver.getType(a));

        // Default order is by title; a given order and selection are kept, and an item URI adds
        // its id to the selection.
        assertEquals("A B C", titles(SiteColumns.CONTENT_URI, null, null, null));
        assertEquals("C B A", titles(SiteColumns.CONTENT_URI, null, null, "title DESC"));
        assertEquals("B", titles(b, null, null, null));
        // The item URI's id and the given selection must both hold: B's row has username bob, so
        // asking for ann on B's URI finds nothing.
        assertEquals("", titles(b, "username=?", new String[] {"ann"}, null));
        assertEquals("A", titles(SiteColumns.CONTENT_URI, "primary_site=1", null, null));

        ContentValues cv = new ContentValues();
        cv.put(SiteColumns.TITLE, "D");
        // The update and delete counts of 1 show that an item URI touches only its own row.
        assertEquals(1, resolver.update(c, cv, null, null));
        assertEquals(1, resolver.delete(a, null, null));
        // A was deleted and C renamed to D, so the default title order now gives "B D".
        assertEquals("B D", titles(SiteColumns.CONTENT_URI, null, null, null));
    }

    @Test
    public void unknownUrisAreRefused() {
        Uri other = Uri.parse("content://" + SiteData.AUTHORITY + "/other");
        assertThrows(IllegalArgumentException.class, () -> resolver.query(other, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.getType(other));
        // Insert is refused on an item URI even though the list URI accepts it.
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(Uri.withAppendedPath(SiteColumns.CONTENT_URI, "1"), new ContentValues()));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(other, null, null));
    }
}
