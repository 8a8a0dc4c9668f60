package com.norberen.vibe;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the tests share: stored rows, a started list, and waiting for the loader's thread. */
final class TestSites {
    private TestSites() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores a site as SiteEditor does: the password encrypted, an empty one as "". */
    static Uri insert(String title, String url, String username, String password, boolean primary) throws Exception {
        ContentValues cv = new ContentValues();
        cv.put("title", title);
        cv.put("url", url);
        cv.put("username", username);
        cv.put("password", password.isEmpty() ? "" : CryptoUtil.encrypt(PreferenceSettings.getKey(context()), password));
        cv.put("primary_site", primary ? 1 : 0);
        return context().getContentResolver().insert(SiteData.SiteColumns.CONTENT_URI, cv);
    }

    /** Idles the main looper until done holds; the CursorLoader loads on a thread of its own. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    static RecyclerView recycler(SiteListView list) {
        return list.findViewById(R.id.sitelist_recycler_view);
    }

    /** True once the list shows exactly n rows, or the empty view for none. */
    static boolean showsRows(SiteListView list, int n) {
        boolean empty = list.findViewById(R.id.empty_list).getVisibility() == View.VISIBLE;
        return recycler(list).getChildCount() == n && empty == (n == 0);
    }

    /** Starts the list with the agreement accepted and waits until it shows n rows. */
    static SiteListView startList(int n) throws InterruptedException {
        PreferenceSettings.setEulaAccepted(context(), true);
        SiteListView list = Robolectric.buildActivity(SiteListView.class).setup().get();
        await(() -> showsRows(list, n));
        return list;
    }
}
