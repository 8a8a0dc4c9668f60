/*
 * Launches the app's launcher activity under Robolectric and prints the screen as text instead of
 * asserting. It waits until the list has loaded. It then prints the action bar title, the empty
 * view's message if that view shows, one line per row and any alert dialog still on screen. Rows
 * marked primary get a leading star.
 */
package com.norberen.vibe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: Robolectric plays Android. It finds the launcher activity through the manifest,
 * starts it to the resumed state and prints what the screen shows. Run by the README's start
 * command; not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class name comes from the manifest's launch intent. asSubclass fails with
        // ClassCastException if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start and resume, so the list's loader has
        // begun before the wait.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        RecyclerView rows = activity.findViewById(R.id.sitelist_recycler_view);
        View empty = activity.findViewById(R.id.empty_list);
        // The list is loaded once it shows rows or the empty view.
        TestSites.await(() -> rows.getChildCount() > 0 || empty.getVisibility() == View.VISIBLE);

        System.out.println("== " + launcher.getSimpleName() + ": " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        if (empty.getVisibility() == View.VISIBLE) {
            // The cast assumes the empty view is a ViewGroup whose first child is the TextView
            // holding the message.
            System.out.println("(" + ((TextView) ((ViewGroup) empty).getChildAt(0)).getText() + ")");
        }
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // A row counts as primary when its primary icon is visible, and it is printed with "*
            // ".
            boolean primary = row.findViewById(R.id.primarySiteIcon).getVisibility() == View.VISIBLE;
            System.out.println((primary ? "* " : "  ") + ((TextView) row.findViewById(R.id.siteTitle)).getText()
                    + "  " + ((TextView) row.findViewById(R.id.siteUrl)).getText());
        }
        // This is the latest dialog Robolectric saw. It is printed only if it is still showing,
        // with its title, message and both button labels.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[dialog] " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage()
                    + " [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "] ["
                    + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
        }
    }
}
