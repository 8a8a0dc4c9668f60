/*
 * Checks that AlertDialogFragment builds its dialog from the ids given to newInstance, and that it
 * sends each button press to the fragment in the container id it was given. The Listener fragment
 * records choices as text, so one string shows both the order of the clicks and their dialog ids.
 */
package com.norberen.vibe;

import static com.norberen.vibe.TestSites.startList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogFragmentTest {

    /** A fragment that takes the dialog's choices. */
    public static class Listener extends Fragment implements AlertDialogFragment.AlertDialogListener {
        /**
         * Starts empty, and each click appends one "kind id;" entry.
         */
        String choice = "";

        @Override
        public void onPositiveClick(AlertDialogFragment alertDialogFragment, int dialogId) {
            choice += "positive " + dialogId + ";";
        }

        @Override
        public void onNegativeClick(AlertDialogFragment alertDialogFragment, int dialogId) {
            choice += "negative " + dialogId + ";";
        }
    }

    private static AlertDialog show(SiteListView list, AlertDialogFragment dialog) {
        dialog.show(list.getSupportFragmentManager(), "test");
        list.getSupportFragmentManager().executePendingTransactions();
        // executePendingTransactions runs the show transaction, so getDialog returns the built
        // dialog instead of null.
        return (AlertDialog) dialog.getDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs the queued button handling before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void choicesReachTheFragmentNamedByFragId() throws Exception {
        SiteListView list = startList(0);
        Listener listener = new Listener();
        // The listener sits in R.id.empty_list, the same id the dialogs are given as their
        // fragment id.
        list.getSupportFragmentManager().beginTransaction().add(R.id.empty_list, listener).commitNow();

        // A zero icon, title or negative text leaves that part out: the title is empty, there is
        // no icon and the negative button is hidden.
        AlertDialog dialog = show(list, AlertDialogFragment.newInstance(R.id.empty_list, 7, 0, 0, "message", R.string.accept, 0));
        assertEquals("message", shadowOf(dialog).getMessage());
        assertEquals("", shadowOf(dialog).getTitle().toString());
        assertEquals(0, shadowOf(dialog).getIconId());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        click(dialog, AlertDialog.BUTTON_POSITIVE);

        // The second dialog sets every part, and its negative click is recorded with id 8 after
        // the first dialog's "positive 7".
        dialog = show(list, AlertDialogFragment.newInstance(R.id.empty_list, 8, R.drawable.ic_primary, R.string.eula_title, "message", R.string.accept, R.string.decline));
        assertEquals(R.drawable.ic_primary, shadowOf(dialog).getIconId());
        assertEquals(list.getString(R.string.eula_title), shadowOf(dialog).getTitle().toString());
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("positive 7;negative 8;", listener.choice);
    }
}
