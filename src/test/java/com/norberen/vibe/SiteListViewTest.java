/*
 * Runs SiteListView under Robolectric, covering the empty state, row contents and order, opening
 * the primary site at start, the agreement dialog that must be accepted first, swipe to delete,
 * the back key, and the options menu. Most tests insert sites straight through the provider before
 * starting the list with TestSites.startList, and use await to wait for the list to show the
 * expected rows.
 */
package com.norberen.vibe;

import static com.norberen.vibe.TestSites.await;
import static com.norberen.vibe.TestSites.context;
import static com.norberen.vibe.TestSites.insert;
import static com.norberen.vibe.TestSites.recycler;
import static com.norberen.vibe.TestSites.showsRows;
import static com.norberen.vibe.TestSites.startList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class SiteListViewTest {

    @Test
    public void showsEmptyViewWithoutSites() throws Exception {
        SiteListView list = startList(0);
        assertEquals("Sites", list.getSupportActionBar().getTitle());
        // Without sites the recycler is hidden, and no activity starts because there is no primary
        // site to open.
        assertEquals(View.INVISIBLE, recycler(list).getVisibility());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void showsOneRowPerSiteWithPrimaryIconOnlyOnPrimary() throws Exception {
        // Only Work is primary, so only its row should show the primary icon.
        insert("Work", "https://work.example", "ann", "pw", true);
        insert("Home", "https://home.example", "bob", "", false);
        SiteListView list = startList(2);
        // Rows come in title order: Home, then Work.
        View home = recycler(list).getChildAt(0);
        View work = recycler(list).getChildAt(1);
        assertEquals("Home", ((TextView) home.findViewById(R.id.siteTitle)).getText().toString());
        assertEquals("https://home.example", ((TextView) home.findViewById(R.id.siteUrl)).getText().toString());
        // The icon is made invisible rather than gone.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.primarySiteIcon).getVisibility());
        assertEquals("Work", ((TextView) work.findViewById(R.id.siteTitle)).getText().toString());
        assertEquals(View.VISIBLE, work.findViewById(R.id.primarySiteIcon).getVisibility());
    }

    @Test
    public void primarySiteOpensAtStart() throws Exception {
        // At start, a primary site makes the list open VibeWebViewActivity on that site's URI,
        // passing the title as an extra.
        Uri work = insert("Work", "https://work.example", "ann", "pw", true);
        SiteListView list = startList(1);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(VibeWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(work, opened.getData());
        assertEquals("Work", opened.getStringExtra("com.norberen.vibe.site_title"));
    }

    @Test
    public void agreementComesFirstUntilAccepted() throws Exception {
        insert("Work", "https://work.example", "ann", "pw", true);
        // Built directly rather than through startList, so the dialog tagged "eula" appears and
        // nothing opens until it is answered.
        SiteListView declined = Robolectric.buildActivity(SiteListView.class).setup().get();
        assertNull(shadowOf(declined).getNextStartedActivity());
        // Declining finishes the list and leaves the agreement unaccepted.
        eula(declined).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(declined.isFinishing());
        assertFalse(PreferenceSettings.isEulaAccepted(context()));

        SiteListView accepted = Robolectric.buildActivity(SiteListView.class).setup().get();
        AlertDialog dialog = eula(accepted);
        assertEquals(context().getString(R.string.eula_title), shadowOf(dialog).getTitle());
        // Accepting records the agreement and only then opens the primary site.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceSettings.isEulaAccepted(context()));
        assertEquals(VibeWebViewActivity.class.getName(), shadowOf(accepted).getNextStartedActivity().getComponent().getClassName());

        // Once the agreement is accepted, a new start shows no dialog and opens the primary site
        // at once.
        SiteListView next = Robolectric.buildActivity(SiteListView.class).setup().get();
        assertNull(next.getSupportFragmentManager().findFragmentByTag("eula"));
        assertNotNull(shadowOf(next).getNextStartedActivity());
    }

    private static AlertDialog eula(SiteListView list) {
        // Fetches the AlertDialog of the fragment tagged "eula".
        return (AlertDialog) ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("eula")).getDialog();
    }

    @Test
    public void leftSwipeDeletesRow() throws Exception {
        insert("Home", "https://home.example", "bob", "", false);
        SiteListView list = startList(1);
        RecyclerView recycler = recycler(list);
        View row = recycler.getChildAt(0);
        // The touch starts near the right edge, at the row's vertical middle.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = recycler.getWidth() - 10;
        long down = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of a tenth of the width each carry the finger one full width to the left
        // before it lifts, well past ItemTouchHelper's default swipe threshold of half the width.
        for (int step = 1; step <= 10; step++) {
            recycler.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x - step * recycler.getWidth() / 10f, y, 0));
        }
        recycler.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x - recycler.getWidth(), y, 0));
        // The swiped row is deleted from the provider; waiting for zero rows lets that reload
        // finish before the table is checked.
        await(() -> showsRows(list, 0));
        Cursor cursor = context().getContentResolver().query(SiteData.SiteColumns.CONTENT_URI, null, null, null, null);
        assertEquals(0, cursor.getCount());
        cursor.close();
    }

    @Test
    public void backMovesTaskToBack() throws Exception {
        SiteListView list = startList(0);
        // Back is consumed and moves the task to the back instead of finishing the list.
        assertTrue(list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(list).isTaskMovedToBack());
        assertFalse(list.isFinishing());
    }

    @Test
    public void menuOpensAboutAndSettings() throws Exception {
        SiteListView list = startList(0);
        Menu menu = new RoboMenu(list);
        // The menu is inflated into a RoboMenu so that its items can be found and selected
        // directly.
        list.onCreateOptionsMenu(menu);

        assertTrue(list.onOptionsItemSelected(menu.findItem(R.id.menu_about)));
        Intent about = shadowOf(list).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // The first child of the content view is the TextView that holds the about text.
        TextView aboutText = (TextView) ((ViewGroup) aboutActivity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(context().getString(R.string.about_text), aboutText.getText().toString());

        assertTrue(list.onOptionsItemSelected(menu.findItem(R.id.menu_settings)));
        Intent settings = shadowOf(list).getNextStartedActivity();
        assertEquals(PreferenceSettings.class.getName(), settings.getComponent().getClassName());
        // The settings screen is PreferenceSettings itself, the same class whose static methods
        // keep the key and the agreement flag.
        ActivityController<PreferenceSettings> screen = Robolectric.buildActivity(PreferenceSettings.class, settings).setup();
        assertNotNull(screen.get().getPreferenceScreen());
    }
}
