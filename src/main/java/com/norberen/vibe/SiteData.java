package com.norberen.vibe;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * This class defines the SQLite table (without the storage management) for Vibe sites.
 * The class can be used by the Content Provider and any activity that displays site data.
 */
public final class SiteData
{
	/**
	 * The Authority name of the Content Provider.
	 */
	public static final String AUTHORITY = "com.norberen.vibe";

	/**
	 * Unused constructor.
	 */
	private SiteData()
	{
		// No methods. Just the SiteColumns
	}

	/**
	 * Defines the SiteColumns database table.
	 */
	public static final class SiteColumns implements BaseColumns
	{
		/**
		 * The MIME type for this table.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.vibe.site";

		/**
		 * The default sort order for this table
		 */
		public static final String DEFAULT_SORT_ORDER = SiteColumns.TITLE;
		
		/**
		 * The content provider URI.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/sites");

		/**
		 * The MIME type for a single site.
		 */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.vibe.site";

		/**
		 * The title of the site.
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String TITLE = "title";

		/**
		 * The Vibe Base URL of the site.
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String URL = "url";

		/**
		 * The username of the site.
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String USERNAME = "username";

		/**
		 * The encrypted password of the site.
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String PASSWORD = "password";

		/**
		 * Is this site the preferred (primary) site for the application?
		 * <P>
		 * Type: INT
		 * </P>
		 */
		public static final String PRIMARY_SITE = "primary_site";
		
		/**
		 * The version of the Vibe site.
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String VERSION = "version";

		/**
		 * Unused constructor.
		 */
		private SiteColumns()
		{
			// No methods. Just the columns
		}
	}
}
