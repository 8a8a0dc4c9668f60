package com.norberen.vibe;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;

/**
 * Java class that provides static helper methods for preferences
 * and an activity for editing the preferences.
 */
public class PreferenceSettings extends PreferenceActivity
{
	/**
	 * The class TAG.
	 */
	private static final String LOG_TAG = "PreferenceSettings";
	
	/**
	 * Shared preferences used by this application.
	 */
	private static final String PREFS = "preferences";
	
	/**
	 * Name of the preference used to determine if the EULA has been accepted.
	 */
	private static final String PREFS_EULA = "eula";
	
	/**
	 * @deprecated
	 * Name of the preference that holds the old seed used to generate the key.
	 * This will be deleted and replaced by PREFS_KEY
	 */
	private static final String PREFS_SEED = "seed";
	
	/**
	 * Name of the preference used to store the encryption key.
	 */
	private static final String PREFS_KEY = "key";
	
	/*
	 * (non-Javadoc)
	 * @see android.preference.PreferenceActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	    addPreferencesFromResource(R.xml.preferences);
	}
		
	/**
	 * Returns the encryption key used to encrypt the passwords.
	 * @param context The Context used to access the application state.
	 * @return The encryption key.
	 */
	public static String getKey(final Context context)
	{
		final SharedPreferences prefs = context.getSharedPreferences(PREFS, MODE_PRIVATE);
		// A stored key is returned as is. The branches below run only when no key exists yet.
		String key = prefs.getString(PREFS_KEY, null);
		if (null == key)
		{
			// Migration path: an old seed is turned into a key once, and then the seed is dropped.
			String seed = prefs.getString(PREFS_SEED, null);
			if (null != seed)
			{
				try
				{
					key = CryptoUtil.getKey(seed);
					// Removing the seed and storing the key in one commit keeps the migration from
					// running again.
					prefs.edit().remove(PREFS_SEED).putString(PREFS_KEY, key).commit();
				}
				catch (Exception e)
				{
					// The seed is removed even on failure, so key stays null now. The next call
					// will find neither a key nor a seed and will generate a random one.
					prefs.edit().remove(PREFS_SEED).commit();
				}
			}
			else
			{
				try
				{
					// First run with no seed: a random key is created and saved.
					key = CryptoUtil.generateKey();
					prefs.edit().putString(PREFS_KEY, key).commit();
				}
				catch (Exception e)
				{
					// On failure nothing is stored and null is returned, so callers must handle a
					// null key.
					Log.e(LOG_TAG, "Failed to generate key", e);
				}
			}
		}
		return key;
	}
	
	/**
	 * Has the user accepted the EULA?
	 * @param context The Context used to access the application state.
	 * @return True if the user has accepted the EULA.
	 */
	public static boolean isEulaAccepted(final Context context)
	{
		final SharedPreferences prefs = context.getSharedPreferences(PREFS, MODE_PRIVATE);
		return prefs.getBoolean(PREFS_EULA, false);
	}
	
	/**
	 * Mark that the user has accepted the EULA, so that the agreement is not shown on startup.
	 * @param context The Context used to access the application state.
	 * @param accepted Ignored; the EULA is always stored as accepted.
	 */
	public static void setEulaAccepted(final Context context, boolean accepted)
	{
		final SharedPreferences prefs = context.getSharedPreferences(PREFS, MODE_PRIVATE);
		prefs.edit().putBoolean(PREFS_EULA, true).commit();
	}
}
