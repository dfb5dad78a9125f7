package next72.letychicche;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import blogstub.BlogServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

/** Test helpers: launch MainActivity as the launcher does, wait for its loads, read its screen. */
class App {

    /** Runs the stand-in blog around each test; a test may stop it and start it again. */
    static class Blog extends ExternalResource {

        BlogServer server;

        @Override
        protected void before() throws Exception {
            start();
        }

        @Override
        protected void after() {
            stop();
        }

        void start() throws Exception {
            server = BlogServer.start();
        }

        void stop() {
            if (server != null) {
                server.stop();
                server = null;
            }
        }
    }

    static MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        waitForList(activity, null);
        return activity;
    }

    /** Runs the main looper until a load shows a list other than the one given. */
    static void waitForList(MainActivity activity, ListAdapter shown) {
        for (int i = 0; i < 300; i++) {
            LockSupport.parkNanos(100_000_000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (activity.rssListView != null && activity.rssListView.getAdapter() != shown) {
                return;
            }
        }
        fail("no list was shown");
    }

    static List<String> titles(MainActivity activity) {
        List<String> titles = new ArrayList<>();
        for (RSSItem item : activity.RSSItems) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    /** Chooses a drawer item as a tap does, and waits for the list it loads. */
    static void choose(MainActivity activity, int id) {
        ListAdapter shown = activity.rssListView.getAdapter();
        nav(activity).getMenu().performIdentifierAction(id, 0);
        waitForList(activity, shown);
    }

    static NavigationView nav(MainActivity activity) {
        return activity.findViewById(R.id.nav_view);
    }

    /** Runs the drawer's slide to its end, as drawn frames would: Robolectric draws none here. */
    static void settle(DrawerLayout drawer) {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /** The first column of each row a query gives, on the app's database. */
    static List<String> rows(MainActivity activity, String query, String... values) {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = activity.db.getReadableDatabase().rawQuery(query, values)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0));
            }
        }
        return rows;
    }

    /** The text of the snackbar on the screen, or null. */
    static String snackbar(MainActivity activity) {
        TextView text = find(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    static TextView snackbarAction(MainActivity activity) {
        return find(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_action);
    }

    private static TextView find(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
