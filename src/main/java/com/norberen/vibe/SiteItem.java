/*
 * Holds one saved site's id, title, URL and primary flag, built directly or from the current row
 * of a cursor with _id, title, url and primary_site columns.
 */
package com.norberen.vibe;

import android.database.Cursor;

public class SiteItem {
    /**
     * The id has a getter but no setter, so it keeps the value given to the constructor.
     */
    Long mId;
    boolean mIsPrimary;
    String mSiteTitle;
    String mSiteUrl;

    public boolean isPrimary() {
        return mIsPrimary;
    }

    public void setPrimary(boolean primary) {
        mIsPrimary = primary;
    }

    public String getSiteTitle() {
        return mSiteTitle;
    }

    public void setSiteTitle(String siteTitle) {
        mSiteTitle = siteTitle;
    }

    public String getSiteUrl() {
        return mSiteUrl;
    }

    public void setSiteUrl(String siteUrl) {
        mSiteUrl = siteUrl;
    }

    public Long getId() {
        return mId;
    }

    public SiteItem(Long id, boolean isPrimary, String siteTitle, String siteUrl) {
        mId = id;
        mIsPrimary = isPrimary;
        mSiteTitle = siteTitle;
        mSiteUrl = siteUrl;
    }

    // Builds a site from the current row of a sites cursor
    public static SiteItem fromCursor(Cursor cursor) {
        // The id is read as text and then parsed, so a non-numeric value makes Long.valueOf throw
        // NumberFormatException.
        Long id = Long.valueOf(cursor.getString(cursor.getColumnIndex("_id")));
        String siteTitle = cursor.getString(cursor.getColumnIndex("title"));
        String siteUrl = cursor.getString(cursor.getColumnIndex("url"));
        // Only a stored value of exactly 1 counts as primary; 0, 2 or any other integer gives
        // false.
        boolean isPrimary = cursor.getInt(cursor.getColumnIndex("primary_site")) == 1;
        // Return new object
        return new SiteItem(id, isPrimary, siteTitle, siteUrl);
    }
}
