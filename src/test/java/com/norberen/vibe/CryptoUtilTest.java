/*
 * Checks the CryptoUtil round trip, the repeatability of keys derived from a seed, the hex
 * helpers, and that password encoding depends on both the password and the key.
 */
package com.norberen.vibe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class CryptoUtilTest {

    @Test
    public void encryptDecryptRoundTrip() throws Exception {
        String key = CryptoUtil.generateKey();
        String encrypted = CryptoUtil.encrypt(key, "pässword");
        assertNotEquals("pässword", encrypted);
        assertEquals("pässword", CryptoUtil.decrypt(key, encrypted));
        // An empty cipher text decrypts to an empty string rather than throwing.
        assertEquals("", CryptoUtil.decrypt(key, ""));
    }

    @Test
    public void keyFromSeedIsRepeatable() throws Exception {
        assertEquals(CryptoUtil.getKey("seed"), CryptoUtil.getKey("seed"));
        assertNotEquals(CryptoUtil.getKey("seed"), CryptoUtil.getKey("other"));
    }

    @Test
    public void hexConversions() {
        assertEquals("0AFF", CryptoUtil.toHex(new byte[] {10, -1}));
        // Pairs are read without regard to case, and a trailing odd digit is dropped: "0a" gives
        // 10, "FF" gives -1, and the final "1" is ignored.
        assertArrayEquals(new byte[] {10, -1}, CryptoUtil.toByte("0aFF1"));
        // The String overloads hex the character codes: 'A' is 0x41 and 'z' is 0x7A.
        assertEquals("417A", CryptoUtil.toHex("Az"));
        assertEquals("Az", CryptoUtil.fromHex("417A"));
        assertEquals("", CryptoUtil.toHex((byte[]) null));
    }

    @Test
    public void encodedPasswordDependsOnKey() throws Exception {
        String key = CryptoUtil.generateKey();
        String encoded = CryptoUtil.encodePassword("secret", key);
        // 64 hex digits make 32 bytes of output.
        assertEquals(64, encoded.length());
        assertEquals(encoded, CryptoUtil.encodePassword("secret", key));
        assertNotEquals(encoded, CryptoUtil.encodePassword("secret", CryptoUtil.generateKey()));
        assertNotEquals(encoded, CryptoUtil.encodePassword("other", key));
    }
}
