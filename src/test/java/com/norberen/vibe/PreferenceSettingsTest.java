/*
 * Checks how PreferenceSettings.getKey chooses its key in the "preferences" file. A stored "key"
 * is returned unchanged. An old "seed" is turned into a key once, saved as "key" and removed. With
 * neither, a fresh key of 32 hex digits is made and kept.
 */
package com.norberen.vibe;

import static com.norberen.vibe.TestSites.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceSettingsTest {
    private final SharedPreferences prefs = context().getSharedPreferences("preferences", Context.MODE_PRIVATE);

    @Test
    public void storedKeyIsKept() {
        // commit writes synchronously, so the value is in place before getKey reads it.
        prefs.edit().putString("key", "00112233445566778899AABBCCDDEEFF").commit();
        assertEquals("00112233445566778899AABBCCDDEEFF", PreferenceSettings.getKey(context()));
    }

    @Test
    public void oldSeedBecomesKeyOnce() throws Exception {
        prefs.edit().putString("seed", "old seed").commit();
        String key = PreferenceSettings.getKey(context());
        assertEquals(CryptoUtil.getKey("old seed"), key);
        // The seed is removed, so later calls take the stored-key path.
        assertFalse(prefs.contains("seed"));
        assertEquals(key, prefs.getString("key", null));
    }

    @Test
    public void newKeyIsMadeAndKept() {
        String key = PreferenceSettings.getKey(context());
        // 32 uppercase hex digits are 16 bytes.
        assertTrue(key.matches("[0-9A-F]{32}"));
        assertEquals(key, PreferenceSettings.getKey(context()));
    }
}
