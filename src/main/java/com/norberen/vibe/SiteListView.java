/*
 * Main screen listing saved sites from the site content provider in a RecyclerView. A
 * CursorLoader, started in onResume, feeds the adapter, and onLoadFinished then shows either the
 * list or an empty-state view. Tapping a row opens the site in VibeWebViewActivity. The row's edit
 * button and the add button open SiteEditor, and a left swipe deletes the row through the content
 * resolver. On first use a licence dialog must be accepted before any site flagged primary opens
 * by itself; declining closes the activity.
 */
package com.norberen.vibe;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norberen.vibe.adapter.SiteListCursorAdapter;
import com.norberen.vibe.utils.RecyclerItemTouchHelper;

public class SiteListView extends AppCompatActivity implements
        LoaderManager.LoaderCallbacks<Cursor>, SiteListCursorAdapter.SiteListEditListener, SiteListCursorAdapter.SiteEditListener, RecyclerItemTouchHelper.RecyclerItemTouchHelperListener,
        AlertDialogFragment.AlertDialogListener {
    private RecyclerView mRecyclerView;
    private SiteListCursorAdapter mCursorAdapter;
    private LinearLayout mEmptyListView;

    /**
     * Checked in onLoadFinished so that only this loader's cursor reaches the adapter.
     */
    private static final int LOADER_ID = 1;

    /**
     * Tag under which the agreement dialog is shown and later looked up again in onCreate.
     */
    private static final String EULA_TAG = "eula";

    /**
     * Shared by onCreateLoader and getPrimarySite, so both queries ask for the same columns.
     */
    private static final String[] PROJECTION = {
            "_id",
            "title",
            "url",
            "username",
            "password",
            "version",
            "primary_site"
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.site_list);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.title_site_list));
        mRecyclerView = findViewById(R.id.sitelist_recycler_view);
        mEmptyListView = findViewById(R.id.empty_list);
        // The list's own size does not depend on its items, so adapter changes need not re-measure
        // the RecyclerView.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts without a cursor and so with no rows; the loader supplies the cursor in
        // onLoadFinished.
        mCursorAdapter = new SiteListCursorAdapter(this, null);
        mRecyclerView.setAdapter(mCursorAdapter);

        FloatingActionButton fab = findViewById(R.id.addSiteButton);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent editIntent = new Intent(getBaseContext(), SiteEditor.class);
                // New sites are requested with ACTION_INSERT and no data URI, whereas onSiteEdit
                // sends ACTION_EDIT with the row's URI.
                editIntent.setAction(Intent.ACTION_INSERT);
                startActivity(editIntent);
            }
        });
        // Only left swipes are passed in, and this activity is the listener that receives them in
        // onSwiped.
        RecyclerItemTouchHelper touchHelper = new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, this);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(touchHelper);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);

        // The licence agreement comes first: the primary site opens only once it is accepted. A
        // recreated activity gets its shown dialog back from the fragment manager.
        if (!PreferenceSettings.isEulaAccepted(this)) {
            if (getSupportFragmentManager().findFragmentByTag(EULA_TAG) == null) {
                // Button presses on this dialog come back to this activity through the
                // AlertDialogListener callbacks below.
                AlertDialogFragment.newInstance(0, 0, 0, R.string.eula_title, getString(R.string.eula_text),
                        R.string.accept, R.string.decline).show(getSupportFragmentManager(), EULA_TAG);
            }
        } else {
            openPrimarySite();
        }
    }

    /**
     * When a row is flagged primary, the list goes straight to that site. Once the agreement is
     * accepted this runs on every onCreate, including when the activity is recreated.
     */
    private void openPrimarySite() {
        SiteItem primary = getPrimarySite();
        if (primary != null) {
            // Reuses the row-tap path, so the primary site opens exactly as if it had been tapped
            // in the list.
            onSiteListEdit(primary);
        }
    }

    @Override
    public void onPositiveClick(AlertDialogFragment alertDialogFragment, int dialogId) {
        // The flag is saved before the site opens, so later onCreate calls skip the dialog and go
        // straight to openPrimarySite; dialogId is not looked at here.
        PreferenceSettings.setEulaAccepted(this, true);
        openPrimarySite();
    }

    @Override
    public void onNegativeClick(AlertDialogFragment alertDialogFragment, int dialogId) {
        // Declining leaves the flag unset, so onCreate shows the dialog again on the next launch.
        finish();
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, final int position) {
        if (viewHolder instanceof SiteListCursorAdapter.ViewHolder) {
            SiteListCursorAdapter.ViewHolder holder = (SiteListCursorAdapter.ViewHolder)viewHolder;
            // The row is found by the id of the SiteItem this holder was last bound to; for a site
            // with id 7 the delete URI is CONTENT_URI with /7 appended.
            Uri deleteUri = ContentUris.withAppendedId(SiteData.SiteColumns.CONTENT_URI, holder.mSiteItem.getId());
            getContentResolver().delete(deleteUri, null, null);
            // Rebinds the swiped row so its view is redrawn in place; the row itself goes away
            // only when the loader delivers a cursor without it.
            mCursorAdapter.notifyItemChanged(position);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On later resumes initLoader reuses the existing loader instead of starting a new query
        // and redelivers its cursor to onLoadFinished; CursorLoader requeries when its cursor
        // reports a content change.
        getSupportLoaderManager().initLoader(LOADER_ID, null, this);
    }

    private void updateView() {
        // Exactly one of the list and the empty-state view is visible; INVISIBLE keeps the hidden
        // one's space in the layout.
        if (mCursorAdapter.getItemCount() == 0) {
            mRecyclerView.setVisibility(View.INVISIBLE);
            mEmptyListView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyListView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if(id == R.id.menu_about) {
            Intent aboutIntent = new Intent(getBaseContext(), AboutActivity.class);
            aboutIntent.setAction(Intent.ACTION_INSERT);
            startActivity(aboutIntent);
            return true;
        }

        if(id == R.id.menu_settings) {
            startActivity(new Intent(getBaseContext(), PreferenceSettings.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back sends the whole task to the background instead of finishing this activity, so the
        // activity is kept rather than destroyed.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            moveTaskToBack(true);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // Unfiltered, unsorted query of all sites with the shared projection; the loader runs it
        // off the main thread.
        return new CursorLoader(this,
                SiteData.SiteColumns.CONTENT_URI,
                PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader,
                               Cursor data){
        // updateView must come after the swap because it reads the item count from the new cursor.
        if (loader.getId() == LOADER_ID) {
            mCursorAdapter.swapCursor(data);
            updateView();
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader){
        // Drops the adapter's reference before the loader closes the old cursor, which leaves the
        // list with no rows.
        mCursorAdapter.swapCursor(null);
    }

    @Override
    public void onSiteListEdit(SiteItem si) {
        Intent loadSiteIntent = new Intent(getBaseContext(), VibeWebViewActivity.class);
        // The title travels as an extra and the row is named by its content URI; CLEAR_TOP reuses
        // an existing VibeWebViewActivity in the task and clears the activities above it.
        loadSiteIntent.setAction(Intent.ACTION_GET_CONTENT);
        loadSiteIntent.putExtra("com.norberen.vibe.site_title", si.getSiteTitle());
        loadSiteIntent.setData(ContentUris.withAppendedId(SiteData.SiteColumns.CONTENT_URI, si.getId()));
        loadSiteIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loadSiteIntent);
    }

    @Override
    public void onSiteEdit(SiteItem si) {
        // Edit-button path from the adapter; the id overload unboxes the Long, so a SiteItem with
        // a null id would throw NullPointerException.
        onSiteEdit(si.getId());
    }

    public void onSiteEdit(Long id) {
        Intent editIntent = new Intent(getBaseContext(), SiteEditor.class);
        editIntent.setAction(Intent.ACTION_EDIT);
        editIntent.setData(ContentUris.withAppendedId(SiteData.SiteColumns.CONTENT_URI, id));
        startActivity(editIntent);
    }

    /**
     * Queries synchronously on the calling thread, which is the main thread from onCreate and from
     * the dialog callback. If several rows are flagged primary, only the first one returned is
     * used. Returns null when the cursor is null or empty.
     */
    public SiteItem getPrimarySite() {
        Uri primaryUri = SiteData.SiteColumns.CONTENT_URI;
        String selection = "primary_site=1";

        Cursor cursor = getContentResolver().query(primaryUri, PROJECTION, selection, null, null);

        SiteItem primarySite = null;
        if ((cursor != null) && (cursor.moveToFirst())) {
            // The id is read as text and parsed, so a non-numeric _id would throw
            // NumberFormatException.
            Long siteId = Long.valueOf(cursor.getString(cursor.getColumnIndex("_id")));
            String siteTitle = cursor.getString(cursor.getColumnIndex("title"));

            // Only the id, the primary flag and the title are filled, with the URL left null;
            // onSiteListEdit reads only the title and the id.
            primarySite = new SiteItem(siteId, true, siteTitle, null);
        }
        if (cursor != null) {
            cursor.close();
        }

        return primarySite;
    }
}
