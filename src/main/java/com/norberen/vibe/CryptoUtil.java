package com.norberen.vibe;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Utility functions for simple symmetric encryption using AES.
 */
public class CryptoUtil
{
	/**
	 * The name of the algorithm used for generating AES symmetric keys.
	 */
	private static final String AES = "AES";
	
	/**
	 * The name of the algorithm used for generating secure random numbers.
	 */
	private static final String SHA1PRNG = "SHA1PRNG";
	
	/**
	 * The name of the algorithm used for password hashing (SHA 256, converted to SHA 1 if the algorithm is not available).
	 */
	private static final String SHA_256 = "SHA-256";
	
	/**
	 * The name of the fallback (SHA 1) algorithm to use.
	 */
	private static final String SHA = "SHA";
	
	/**
	 * The number of hashing iterations to use on a password.
	 */
	private static final int PASSWORD_ITERATIONS = 1000;
	
	/**
	 * Encrypt an input string with the supplied hex-representation of the key.
	 * @param hexKey The key (in hex) used to encrypt.
	 * @param value The string to encrypt.
	 * @return The hex-representation of the encrypted source.
	 * @throws Exception on error.
	 */
	public static String encrypt(final String hexKey, final String value) throws Exception
	{
		byte[] raw = getRawKey(hexKey);
		// getBytes() uses the platform default charset, and decrypt's new String(byte[]) must use
		// the same one to round-trip the text.
		byte[] enc = encrypt(raw, value.getBytes());
		return toHex(enc);
	}
	
	/**
	 * Decrypt an input string with the supplied hex-representation of the key.
	 * @param hexKey The key (in hex) used to encrypt.
	 * @param value The hex representation of the encrypted source.
	 * @return The decrypted string, or an empty string if value is empty.
	 * @throws Exception on error.
	 */
	public static String decrypt(final String hexKey, final String value) throws Exception
	{
		// Both null and "" return "" without touching the key, so an empty stored value never
		// reaches the cipher.
		if (TextUtils.isEmpty(value))
			return "";
		
		byte[] raw = getRawKey(hexKey);
		byte[] source = toByte(value);
		byte[] clear = decrypt(raw, source);
		return new String(clear);
	}

	/**
	 * Return a raw key based on the supplied hex.
	 * @param hexKey The hex-representation of the key.
	 * @return The raw bytes of the key.
	 */
	private static byte[] getRawKey(final String hexKey)
	{
		// The stored hex is reversed back here, mirroring the reverse applied in generateKey and
		// getKey.
		byte[] raw = toByte(hexKey);
		// Keys are stored with their bytes reversed.
		reverse(raw);
		return raw;
	}
	
	/**
	 * Generate a new (random) symmetric key.
	 * @return The hex representation of the key, suitable for use in the decrypt() and encrypt() methods.
	 * @throws Exception on error.
	 */
    public static String generateKey() throws Exception
    {
        final KeyGenerator kgen = KeyGenerator.getInstance(AES);
        // Produces a 128-bit key: 16 bytes, which become 32 hex characters.
        kgen.init(128, SecureRandom.getInstance(SHA1PRNG));
        final SecretKey skey = kgen.generateKey();
        byte[] raw = skey.getEncoded();
        reverse(raw);
        return toHex(raw);
    }
    
    /**
     * Generate a key from the supplied seed. 
     * @param seed the seed data used to generate the key.
     * @return The hex representation of the key, suitable for use in the decrypt() and encrypt() methods.
     * @throws Exception on error.
     */
    public static String getKey(final String seed) throws Exception
    {
        // The 128-bit key is the start of the seed's SHA-256 digest. A seeded SHA1PRNG does not
        // repeat on Android, whose SHA1PRNG mixes the seed into fresh randomness.
        byte[] raw = Arrays.copyOf(MessageDigest.getInstance(SHA_256).digest(seed.getBytes()), 16);
        reverse(raw);
        return toHex(raw);
    }

    /**
     * Reverse the bytes in the array.
     * @param array The array to reverse.
     */
    private static void reverse(byte[] array)
    {
        // Swaps from both ends toward the middle. For length 4, it swaps 0 with 3 and 1 with 2. An
        // odd middle byte stays in place. For an empty array, last is -1 and the loop does
        // nothing.
        int last = array.length - 1;
        int i;
        for (i = 0; i < last; ++i, --last)
        {
            final byte t = array[i];
            array[i] = array[last];
            array[last] = t;
        }	
    }
    
    /**
     * Encrypt data.
     * @param raw The raw bytes used as the key.
     * @param clear The bytes to encrypt.
     * @return The encrypted bytes.
     * @throws Exception on error.
     */
    private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception
    {
        final SecretKeySpec skeySpec = new SecretKeySpec(raw, AES);
        final Cipher cipher = Cipher.getInstance(AES);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return cipher.doFinal(clear);
    }

    /**
     * Decrypt data.
     * @param raw The raw bytes used as the key.
     * @param encrypted The bytes to decrypt.
     * @return The decrypted bytes.
     * @throws Exception on error.
     */
    private static byte[] decrypt(final byte[] raw, final byte[] encrypted) throws Exception
    {
        final SecretKeySpec skeySpec = new SecretKeySpec(raw, AES);
        final Cipher cipher = Cipher.getInstance(AES);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(encrypted);
    }
    
    /**
     * Convert a string to its hex-equivalent.
     * @param txt The text to convert to hex.
     * @return The hex representation of the string.
     */
    public static String toHex(final String txt)
    {
        return toHex(txt.getBytes());
    }
    
    /**
     * Convert hex back into a string.
     * The reverse of toHex(String).
     * @param hex The hex representation of a string.
     * @return The string corresponding to the hex.
     */
    public static String fromHex(final String hex)
    {
        return new String(toByte(hex));
    }

    /**
     * Convert a hex string to bytes.
     *
     * @param hexString the hex string to convert.
     * @return the byte array that the string represents.
     */
    public static byte[] toByte(final String hexString)
    {
        // Each pair of hex characters gives one byte, so "0AFF" becomes {10, -1}. A trailing odd
        // character is ignored, and a non-hex pair throws NumberFormatException.
        final int len = hexString.length()/2;
        final byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2),16).byteValue();
        return result;
    }

    /**
     * Convert a byte array to a hex string.
     *
     * @param buf The bytes to convert.
     * @return The hex string.
     */
    public static String toHex(final byte[] buf)
    {
        if (buf == null)
            return "";
        final StringBuffer result = new StringBuffer(buf.length*2);
        for (int i = 0; i < buf.length; i++)
            appendHex(result, buf[i]);
        return result.toString();
    }

    /**
     * Append a hex byte to a StringBuffer.
     *
     * @param sb The StringBuffer to append to.
     * @param b The byte to add.
     */
    private static void appendHex(final StringBuffer sb, final byte b)
    {
        final String HEX = "0123456789ABCDEF";
        // The mask undoes sign extension. For b = -1, b>>4 is still -1, and &0x0f turns it into
        // 15, giving "FF".
        sb.append(HEX.charAt((b>>4)&0x0f)).append(HEX.charAt(b&0x0f));
    }
   
    /**
     * Perform a one-way hashing the password so that is it not stored in clear text and hard to crack.
     * @param password The password to hash.
     * @param hexKey The key used as a seed for the hashing.
     * @return The hex representation of the hashed password.
     * @throws Exception on error
     */
    public static String encodePassword(final String password, final String hexKey) throws Exception
    {	
    	byte[] key = getRawKey(hexKey);
    	byte[] encoded = null;
        MessageDigest digest;

        // Falls back to SHA-1 when SHA-256 is unavailable. Hashes made under different algorithms
        // will not match.
        try
        {
            digest = MessageDigest.getInstance(SHA_256);
        }
        catch(Exception digestEx)
        {
            digest = MessageDigest.getInstance(SHA);
        }
        digest.reset();
        // The key goes into the digest before the password, so the same password under another key
        // hashes differently.
        digest.update(key);
        encoded = digest.digest(password.getBytes());
        // This adds 1000 rehashes on top of the first digest, 1001 digests in total. Changing the
        // count invalidates every stored hash.
        for (int i = 0; i < PASSWORD_ITERATIONS; i++)
        {
            digest.reset();
            encoded = digest.digest(encoded);
        }
        return toHex(encoded);
    }
}
