/*
 * RecyclerView adapter that turns each cursor row handed in by its CursorRecyclerViewAdapter base
 * into a SiteItem and shows it in a site_list_item view. Each ViewHolder keeps the SiteItem last
 * bound to it, which SiteListView.onSwiped reads to find the row to delete. Taps are routed by
 * casting the Context given to the adapter: a row tap goes to SiteListEditListener and the edit
 * button goes to SiteEditListener. When that Context implements neither interface, taps do
 * nothing.
 */
package com.norberen.vibe.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norberen.vibe.R;
import com.norberen.vibe.SiteItem;

public class SiteListCursorAdapter extends CursorRecyclerViewAdapter<SiteListCursorAdapter.ViewHolder> {
    private Context mContext;

    public SiteListCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.site_list_item, parent, false);

        // Every holder gets the adapter's Context rather than the parent's, since that Context is
        // the one checked for the listener interfaces.
        return new ViewHolder(mContext, itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Cursor cursor) {
        SiteItem newSiteItem = SiteItem.fromCursor(cursor);
        viewHolder.bindView(newSiteItem);

        // The holder itself handles row taps, using whichever SiteItem bindView stored last.
        viewHolder.itemView.setOnClickListener(viewHolder);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Replaced on every bind; the listeners and onSwiped read it when the event happens, so
         * they act on the row the holder currently shows.
         */
        public SiteItem mSiteItem;
        public ImageView mImageView;
        public TextView mSiteTitleView;
        public TextView mSiteUrlView;
        public ImageButton mEditSiteBtn;
        public RelativeLayout viewBackground, viewForeground;


        private Context mContext;

        public ViewHolder(Context context, View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.primarySiteIcon);
            mSiteTitleView = itemView.findViewById(R.id.siteTitle);
            mSiteUrlView = itemView.findViewById(R.id.siteUrl);
            mEditSiteBtn = itemView.findViewById(R.id.editSiteButton);
            viewBackground = itemView.findViewById(R.id.view_background);
            viewForeground = itemView.findViewById(R.id.view_foreground);
            mContext = context;

            mEditSiteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mContext != null && mContext instanceof SiteEditListener)
                    {
                        SiteEditListener editor = (SiteEditListener) mContext;
                        // Passes the bound item; SiteListView then opens SiteEditor for its id.
                        editor.onSiteEdit(mSiteItem);
                    }
                }
            });
        }

        public void bindView(SiteItem item)
        {
            mSiteItem = item;

            // INVISIBLE rather than GONE keeps the icon's space in rows that are not primary.
            mImageView.setVisibility(mSiteItem.isPrimary() ? View.VISIBLE : View.INVISIBLE);
            mSiteTitleView.setText(mSiteItem.getSiteTitle());
            mSiteUrlView.setText(mSiteItem.getSiteUrl());
        }

        @Override
        public void onClick(View v) {
            if (mContext != null && mContext instanceof SiteListEditListener) {
                SiteListEditListener handler = (SiteListEditListener) mContext;
                handler.onSiteListEdit(mSiteItem);
            }
        }
    }

    public interface SiteListEditListener {
        public void onSiteListEdit(SiteItem si);
    }

    public interface SiteEditListener {
        public void onSiteEdit(SiteItem si);
    }
}
